package com.ralbevo.track.flat.data.event.data;

/**
 * Base of the tracking records; TrackFlatUtils prints their public fields.
 */
public class BaseData {
}
