/*
 * Marker interface that extends TaggedMarker and declares no methods of its own.
 */
package app.function;

import lambda.TaggedMarker;

public interface ActionMarker extends TaggedMarker {
}
