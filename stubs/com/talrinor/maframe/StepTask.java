// Stand-in for the maker's com.talrinor.maframe library (not available here): a task made of consecutive steps.
package com.talrinor.maframe;

/**
 * Runs step 1 after onStart. A step asks for the following one with nextStep() and ends with
 * finishStep(): the next step starts then, or onFinish runs (once) when none was asked for.
 */
public abstract class StepTask {
    private int step = 0;
    private boolean next = false;
    private boolean done = false;

    public StepTask() {
    }

    public void execute() {
        step = 0;
        next = false;
        done = false;
        if (!onStart()) {
            return;
        }
        runStep(1);
    }

    /**
     * Marks that the next step follows when the current one finishes.
     */
    public void nextStep() {
        next = true;
    }

    /**
     * Ends the current step.
     */
    public void finishStep() {
        if (done) {
            return;
        }
        if (next) {
            next = false;
            runStep(step + 1);
        } else {
            done = true;
            onFinish();
        }
    }

    /**
     * Returns false to stop the task before step 1; onFinish is then not called.
     */
    protected boolean onStart() {
        return true;
    }

    protected void onStep1Start() {
    }

    protected void onStep2Start() {
    }

    protected void onFinish() {
    }

    private void runStep(int n) {
        step = n;
        switch (n) {
            case 1:
                onStep1Start();
                break;
            case 2:
                onStep2Start();
                break;
            default:
                // No more steps
                done = true;
                onFinish();
                break;
        }
    }
}
