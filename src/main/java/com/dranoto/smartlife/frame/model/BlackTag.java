package com.dranoto.smartlife.frame.model;

/** A tag (card) id that a lock of the given device id must refuse. */
public class BlackTag {
    /**
     * BlackTagStore keeps one tag per tag id and device, so adding the same pair again replaces
     * the first.
     */
    public int devId;
    public int tagId;
}
