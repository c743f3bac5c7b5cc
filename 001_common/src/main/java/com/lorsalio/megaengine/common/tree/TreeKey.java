package com.lorsalio.megaengine.common.tree;

/**
 * 트리 노드가 속한 트리.
 */
public class TreeKey {
}
