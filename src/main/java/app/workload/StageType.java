/*
 * Stage kinds; a stage's record name is the lower-cased constant.
 */
package app.workload;

enum StageType {

    AGGREGATE, FILTER, SPLIT
}
