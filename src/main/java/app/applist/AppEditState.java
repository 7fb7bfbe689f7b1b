/*
 * Holds process-wide static flags for app-list editing: a pending flag, a select-add flag, an
 * add-animation flag and the index of the app being edited, where -1 means none. Three setters
 * also enable or disable the back callbacks under a matching tag, so back handling follows that
 * state. setPending changes only its field.
 */
package app.applist;

import com.galtenor.kxqp.util.BackCallbacks;

public class AppEditState {
    private static boolean pending;
    private static boolean selectAdd;
    private static int editAppIndex = -1;
    private static boolean addAnim;

    public static int getEditAppIndex() {
        return editAppIndex;
    }

    public static boolean isAddAnim() {
        return addAnim;
    }

    public static boolean isPending() {
        return pending;
    }

    public static boolean isSelectAdd() {
        return selectAdd;
    }

    public static void setAddAnim(boolean addAnim) {
        AppEditState.addAnim = addAnim;
        BackCallbacks.setEnabledByTag("add_anim", addAnim);
    }

    public static void setEditAppIndex(int editAppIndex) {
        AppEditState.editAppIndex = editAppIndex;
        // Any index other than -1 counts as editing and enables the "edit_app" callbacks.
        BackCallbacks.setEnabledByTag("edit_app", editAppIndex != -1);
    }

    public static void setPending(boolean pending) {
        AppEditState.pending = pending;
    }

    public static void setSelectAdd(boolean selectAdd) {
        AppEditState.selectAdd = selectAdd;
        BackCallbacks.setEnabledByTag("select_add", selectAdd);
    }
}
