/*
 * Stand-in for the process runtime's session wrapper (not served by any registry):
 * a session that hands every call on to the session it wraps.
 */
package com.mobicware.process.session;

import com.mobicware.process.runtime.variable.VariableInstance;

public class WrappedSession extends Session {

    protected final Session session;

    public WrappedSession(Session session) {
        super(session.getInputVariableInstance());
        this.session = session;
    }

    @Override
    public Object getAttribute(String name) {
        return session.getAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        session.setAttribute(name, value);
    }

    @Override
    public Object removeAttribute(String name) {
        return session.removeAttribute(name);
    }

    @Override
    public Object getUserDefinedAttribute(String name) {
        return session.getUserDefinedAttribute(name);
    }

    @Override
    public void setUserDefinedAttribute(String name, Object value) {
        session.setUserDefinedAttribute(name, value);
    }

    @Override
    public String getServiceInstanceID() {
        return session.getServiceInstanceID();
    }

    @Override
    public String getGlobalInstanceID() {
        return session.getGlobalInstanceID();
    }

    @Override
    public VariableInstance getInputVariableInstance() {
        return session.getInputVariableInstance();
    }
}
