package jobs

/**
 * Bundles the work with a tag and daemon flag; AsyncHandler only runs runnable.
 */
class Job(val tag: String, val daemon: Boolean, val runnable: Runnable)
