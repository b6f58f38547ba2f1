/*
 * Holds one drawing's strokes: a list of finished strokes, plus the one still in progress, which
 * may be null.
 */
package com.galmenix.android.sdk.module.rts.doodle;

import com.galmenix.android.sdk.module.rts.doodle.shape.DoodleStroke;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of a drawing: those finished, and the one being drawn.
 */
class DoodleHistory {
    DoodleStroke current;
    final List<DoodleStroke> strokes = new ArrayList<>();
}
