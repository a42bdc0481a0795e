/*
 * Abstract Runnable base with no members of its own; subclasses supply run.
 */
package app.fragment.task;

public abstract class TaskRunnable implements Runnable {
}
