package com.brivato.CustomWebView;

import androidx.core.util.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The locks on which a URL load waits for a decision whether to override it.
 */
final class UrlLoadingLocks {
    static final OverrideLock shouldOverrideLock = new OverrideLock();

    private UrlLoadingLocks() {
    }

    static final class OverrideLock {
        enum Decision { UNDECIDED, SHOULD_OVERRIDE }

        private final AtomicInteger nextLockIdentifier = new AtomicInteger();
        private final Map<Integer, AtomicReference<Decision>> locks = new ConcurrentHashMap<>();

        /** Registers a new, undecided lock and returns its id with it. */
        Pair<Integer, AtomicReference<Decision>> newLock() {
            int lockIdentifier = nextLockIdentifier.getAndIncrement();
            AtomicReference<Decision> lock = new AtomicReference<>(Decision.UNDECIDED);
            locks.put(lockIdentifier, lock);
            return new Pair<>(lockIdentifier, lock);
        }

        void removeLock(int lockIdentifier) {
            locks.remove(lockIdentifier);
        }
    }
}
