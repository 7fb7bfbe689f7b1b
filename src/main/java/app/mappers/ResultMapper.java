/*
 * Adapter whose invoke casts its argument to ResultEntry and returns AppListAdapter.mapResult of
 * it, so an argument of another type throws ClassCastException.
 */
package app.mappers;

import je.l_2;

import app.results.ResultEntry;

class ResultMapper implements l_2 {
    public static final ResultMapper INSTANCE = new ResultMapper();

    public ResultMapper() {}

    @Override
    public Object invoke(Object result) {
        return AppListAdapter.mapResult((ResultEntry) result);
    }
}
