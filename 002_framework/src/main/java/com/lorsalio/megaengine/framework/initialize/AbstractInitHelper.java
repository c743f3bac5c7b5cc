package com.lorsalio.megaengine.framework.initialize;

/**
 * Helper for Initialize.
 */
abstract class AbstractInitHelper {
}
