package com.ralrador.cloud.content

/**
 * Direction codes; only their being distinct matters.
 */
private const val DIRECTION_LEFT = 0
private const val DIRECTION_RIGHT = 1
