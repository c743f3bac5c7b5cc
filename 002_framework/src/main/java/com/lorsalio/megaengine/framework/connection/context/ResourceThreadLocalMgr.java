package com.lorsalio.megaengine.framework.connection.context;

/**
 * Per-thread holder for the Context of the request being processed on that thread.
 */
public class ResourceThreadLocalMgr {

    private static final ThreadLocal<Context> contextHolder = new ThreadLocal<Context>();

    /**
     * Context 정보를 셋팅한다.
     *
     * @param context
     */
    public static void set(Context context) {
        contextHolder.set(context);
    }

    /**
     * 셋팅된 Context 정보를 해체한다.
     */
    public static void unset() {
        contextHolder.remove();
    }

    /**
     * Context 정보를 가져온다.
     *
     * @return
     */
    public static Context get() {
        return contextHolder.get();
    }

    /**
     * 셋팅된 ContextResource 정보를 해체한다.
     */
    public static void releaseContext() {
        // Closes the resource before removing the entry, so a reused thread does not carry it into
        // its next request.
        if (contextHolder.get() != null) {
            contextHolder.get().releaseContext();
        }
        unset();
    }

}
