/*
 * Lists the kinds of aggregation an aggregate column can carry.
 */
package app.workload;

enum Aggregation {

    AVG, STDDEV, MAX, MIN, COUNT
}
