/*
 * Mutable record of a tag, owner, name, descriptor, a target label and lists of start and end
 * labels. The fields are public and can also be reached through getters and setters. The
 * one-argument constructor leaves the lists null, and addStart and addEnd create them when first
 * needed through appendLabel.
 */
package com.valsafen.android.internal.codegen;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a tag, owner, name and descriptor together with a target label and lists of start and end labels.
 */
public class Handle {
    public int tag;
    public String owner;
    public String name;
    public String descriptor;
    public Label target;
    /**
     * Both lists are null until the first add, or whatever the full constructor received, so
     * getStarts and getEnds may return null.
     */
    public List<Label> starts, ends;

    public Handle(int tag) {
        this.tag = tag;
    }

    public void addStart(Label label) {
        starts = appendLabel(starts, label);
    }

    public void addEnd(Label label) {
        ends = appendLabel(ends, label);
    }

    public int getTag() {
        return this.tag;
    }

    /**
     * Creates a new list when given null, appends the label and returns the list; callers must
     * store the return value, or a newly created list is lost.
     */
    public final List<Label> appendLabel(List<Label> list, Label label) {
        if (list == null) list = new ArrayList<Label>();
        list.add(label);
        return list;
    }

    public String getOwner() {
        return owner;
    }

    public void setTarget(Label target) {
        this.target = target;
    }

    public Handle(int tag, String owner, String name, String descriptor, Label target, List<Label> starts, List<Label> ends) {
        this.tag = tag;
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
        this.target = target;
        // The lists are kept as passed, so later adds go into the caller's list.
        this.starts = starts;
        this.ends = ends;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Label> getStarts() {
        return starts;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public List<Label> getEnds() {
        return ends;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public Label getTarget() {
        return target;
    }

    public String getName() {
        return name;
    }
}
