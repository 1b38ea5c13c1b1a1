/*
 * execute runs the work at most once; done is set first, so a run that throws still counts as
 * done.
 */
package render;

public final class RenderTask {
    public final Runnable work;
    public boolean done;

    public RenderTask(Runnable work) {
        this.work = work;
    }

    public void execute() {
        if (!done) {
            done = true;
            work.run();
        }
    }
}
