package app.mapping;

/**
 * Represents a step run against a session.
 */
public abstract class Step
{
    /**
     * Subclasses outside this package cannot override run, since it is package-private.
     */
    abstract void run(Session session);
}
