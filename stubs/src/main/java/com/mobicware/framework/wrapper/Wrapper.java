package com.mobicware.framework.wrapper;

import com.mobicware.framework.connection.Connection;

// Stand-in for the engine's service wrapper (not served by any registry): what a container runs
// for the service path it is bound to.
public interface Wrapper {

    String getPath();

    void service(Connection connection) throws Exception;
}
