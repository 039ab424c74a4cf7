/*
 * A single-method callback interface whose execute() takes no arguments and returns nothing.
 */
package sidecar;

public interface Task
{

  public abstract void execute();
}
