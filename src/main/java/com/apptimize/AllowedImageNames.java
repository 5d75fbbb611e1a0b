package com.apptimize;

import java.util.HashSet;

/**
 * The names of the properties whose values are images the image loader fetches.
 */
final class AllowedImageNames extends HashSet<String> {
}
