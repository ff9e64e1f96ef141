/*
 * Pairs a string tag with a Task, both fixed at construction.
 */
package com.selsavex.duress.v3;

import functions.Task;

public final class TaggedValue 
{

    public final String tag;
    public final Task value;

    public TaggedValue(String s, Task task) 
	{
        super();
        this.tag = s;
        this.value = task;
    }
}
