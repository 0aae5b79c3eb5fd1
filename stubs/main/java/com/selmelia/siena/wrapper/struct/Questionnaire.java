// Stand-in for the TutorMeet+ live class SDK's questionnaire (the SDK can't be had here).
package com.selmelia.siena.wrapper.struct;

public class Questionnaire {
    public static class Detail {
    }

    public static class Result {
    }
}
