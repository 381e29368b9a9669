/*
 * Two field-less types; only their class tells their instances apart.
 */
package app.core;

public class Sentinels {

    public static class QuizDragStarted {
    }

    public static class QuizDragEnded {
    }

}
