package jobs

/**
 * Bundles the work with a tag and a foreground flag; AsyncHandler only runs runnable.
 */
class Job(val jobTag: String, val foregroundTask: Boolean, val runnable: Runnable)
