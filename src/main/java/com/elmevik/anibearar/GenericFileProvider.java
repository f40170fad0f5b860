/*
 * Declares an empty FileProvider subclass that adds no behavior of its own.
 */
package com.elmevik.anibearar;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
