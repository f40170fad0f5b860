/*
 * Empty class with no members; the shown code gives it no behavior.
 */
package com.elmevik.anibearar;

public class DataBindingTriggerClass {
}
