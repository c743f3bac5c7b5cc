package com.mobicware.framework.container;

// Stand-in for the engine's route container (not served by any registry): a plain container whose
// simple class name the project maps to the container name "route".
public class RouteContainer extends AbstractContainer {

    private static final long serialVersionUID = 1L;
}
