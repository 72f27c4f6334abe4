/*
 * Stand-in for the host platform's add-validators event.
 */
package kd.bos.entity.plugin;

public class AddValidatorsEventArgs {
}
