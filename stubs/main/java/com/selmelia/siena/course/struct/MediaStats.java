// Stand-in for the TutorMeet+ live class SDK's media statistics (the SDK can't be had here).
package com.selmelia.siena.course.struct;

public class MediaStats {
}
