package com.mobicware.framework.invoker;

// Stand-in for the engine's invoker factory base (not served by any registry).
public abstract class InvokerFactory {
}
