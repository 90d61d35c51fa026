package com.telnoren.decompression.diy.entity;

/**
 * EventBus event posted after a compression succeeds; the picker screens finish when they get it.
 */
public class Acfinish {
}
