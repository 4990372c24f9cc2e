/*
 * Pairs a task id with a finished flag; the no-argument constructor leaves the id at 0 and the
 * flag false, and both setters return this for chaining.
 */
package cc.leme.jf.client.model;

/**
 * @detail 任务数据Bean
 */
public class TaskBean {
    private int taskID;
    private boolean isFinish;

    public TaskBean() {
    }

    public TaskBean(int taskID, boolean isFinish) {
        this.taskID = taskID;
        this.isFinish = isFinish;
    }

    public int getTaskID() {
        return taskID;
    }

    public TaskBean setTaskID(int taskID) {
        this.taskID = taskID;
        return this;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public TaskBean setFinish(boolean finish) {
        isFinish = finish;
        return this;
    }
}
