package args;

/**
 * Asks the container activity to finish; posted when the user confirms leaving the app.
 */
public class FinishEvent {
}
