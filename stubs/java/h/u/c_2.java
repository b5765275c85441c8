package h.u;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the obfuscated lifecycle signal that the app passes as the last argument of its server calls
 * (no served package carries this name). A screen holds one and ends it when it is destroyed: the calls tied
 * to it are cancelled and call nothing back. A call given null is tied to nothing.
 */
public class c_2<T> {
    private final List<Runnable> endActions = new ArrayList<>();
    private boolean ended;

    /** Ends the tag: runs the end actions of the calls tied to it, once. */
    public void end() {
        List<Runnable> actions;
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
            actions = new ArrayList<>(endActions);
            endActions.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }

    public synchronized boolean isEnded() {
        return ended;
    }

    /** Runs action when the tag ends, or at once if it has ended already. */
    public void onEnd(Runnable action) {
        synchronized (this) {
            if (!ended) {
                endActions.add(action);
                return;
            }
        }
        action.run();
    }

    public synchronized void removeOnEnd(Runnable action) {
        endActions.remove(action);
    }
}
