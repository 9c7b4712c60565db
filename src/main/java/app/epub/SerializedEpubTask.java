/*
 * Base class for epub tasks that runs each inherited BaseTask lifecycle step (execute, pause,
 * resume, cancel, finish) and then logs it under the "SERIALIZEDEPUB" tag with the task's identity
 * and key. Subclasses supply a task type and key; failWithReason aborts and reports a JSON failure
 * through finish.
 */
package app.epub;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public abstract class SerializedEpubTask extends BaseTask {

    public abstract int getTaskType();

    public abstract String getTaskKey();

    @Override
    public void finish(boolean isRight, Object rObject) {
        super.finish(isRight, rObject);
        // Success logs at debug level, failure at error level.
        if (isRight) {
            LOG.D("SERIALIZEDEPUB", "finish task " + toString() + " success ,taskKey=" + getTaskKey());
        } else {
            LOG.E("SERIALIZEDEPUB", "finish task " + toString() + " fail ,taskKey=" + getTaskKey());
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        LOG.E("SERIALIZEDEPUB", "cancel task " + toString() + ", taskKey=" + getTaskKey());
    }

    @Override
    public void execute() {
        super.execute();
        LOG.D("SERIALIZEDEPUB", "execute task " + toString() + ", taskKey=" + getTaskKey());
    }

    @Override
    public void pause() {
        super.pause();
        LOG.E("SERIALIZEDEPUB", "pause task " + toString() + " ,taskKey=" + getTaskKey());
    }

    @Override
    public void resume() {
        super.resume();
        LOG.D("SERIALIZEDEPUB", "resume task " + toString() + " ,taskKey=" + getTaskKey());
    }

    @Override
    public SerializedEpubTask clone() throws CloneNotSupportedException {
        return (SerializedEpubTask) super.clone();
    }

    @Override
    public String toString() {
        // Identity is the simple class name plus the hex hash code, so a hash of 255 gives
        // "Name@ff".
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    // Aborts the task and finishes it as failed, passing a JSON description of the failure.
    public void failWithReason(Object reason) {
        abort();
        JSONObject rObject = new JSONObject();
        // A JSONException is only logged, so finish still runs with whichever keys were already
        // added.
        try {
            rObject.put("task", this.toString());
            rObject.put("taskKey", getTaskKey());
            rObject.put("reason", reason);
        } catch (JSONException jsonException) {
            LOG.e(jsonException);
        }
        // This goes through the override above, so the failure is also logged.
        finish(false, rObject);
    }
}
