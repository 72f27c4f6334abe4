/*
 * Stand-in for the host platform's database routes.
 */
package kd.bos.db;

public enum DBRoute {
    basedata
}
