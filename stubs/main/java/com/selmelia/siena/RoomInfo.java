// Stand-in for the TutorMeet+ live class SDK's room description (the SDK can't be had here).
package com.selmelia.siena;

public class RoomInfo {
}
