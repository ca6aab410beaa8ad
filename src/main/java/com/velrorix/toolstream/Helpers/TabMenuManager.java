/*
 * Maps a tab-menu item id to moving between the app's main screens. The Context it was built with
 * starts each activity, and its runtime type shows which screen is already open.
 * handleTabMenuAction is the single entry point and hands each id to one private handler. Each
 * handler does nothing when the context is already its target activity. Logout works differently:
 * it asks for confirmation in a dialog and, on yes, clears the stored token through the shared
 * User, then restarts at MainActivity with the task cleared.
 */
package com.velrorix.toolstream.Helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.velrorix.toolstream.BasketActivity;
import com.velrorix.toolstream.HomeActivity;
import com.velrorix.toolstream.MainActivity;
import com.velrorix.toolstream.MoreActivity;
import com.velrorix.toolstream.MyProfileActivity;
import com.velrorix.toolstream.R;
import com.velrorix.toolstream.ReOrderActivity;
import com.velrorix.toolstream.models.User;

public class TabMenuManager {
    /**
     * The same context starts every activity, hosts the logout dialog and, by its runtime type,
     * decides which handlers skip navigation.
     */
    final Context context;
    /**
     * Created once per manager so the logout listener can clear the token on it later.
     */
    private User user;

    public TabMenuManager(Context context) {
        this.context = context;
        this.user = new User(context);
    }

    /**
     * Returns true for any of the six ids below, even when the handler chose not to navigate.
     * Returns false only for an id this switch does not know.
     */
    public boolean handleTabMenuAction(int menuItemId) {
        boolean handled = true;
        switch (menuItemId) {
            case R.id.action_home:
                handleHomeAction();
                break;
            case R.id.action_reorder:
                handleReOrderAction();
                break;
            case R.id.action_profile:
                handleMyProfileAction();
                break;
            case R.id.action_basket:
                handleBasket();
                break;
            case R.id.action_more:
                handleMoreAction();
                break;
            case R.id.action_logout:
                handleLogout();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    private void handleHomeAction () {
        // Skips starting a second copy of the screen the user is already on; the other screen
        // handlers follow the same pattern.
        if (!(context instanceof HomeActivity)) {
            Intent homeIntent = new Intent(context, HomeActivity.class);
            // NEW_TASK lets startActivity succeed even when the context is not an Activity.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        }
    }

    private void handleReOrderAction () {
        if (!(context instanceof ReOrderActivity)) {
            Intent reOrderIntent = new Intent(context, ReOrderActivity.class);
            reOrderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(reOrderIntent);
        }

    }

    private void handleMyProfileAction() {
        if (!(context instanceof MyProfileActivity)) {
            Intent rmyProfileIntent = new Intent(context, MyProfileActivity.class);
            rmyProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(rmyProfileIntent);
        }
    }

    private void handleLogout() {
        // When the current screen is MainActivity no dialog appears, so logout from there does
        // nothing.
        if (!(context instanceof MainActivity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.text_logout_confirmation))
                    .setPositiveButton(context.getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The token is cleared before MainActivity starts, so the next screen
                            // already sees it cleared. The signed-in screens are cleared with the
                            // task, so Back cannot show them again.
                            user.setToken("");
                            Intent mainIntent = new Intent(context, MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(mainIntent);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.text_no), new DialogInterface.OnClickListener() {
                        // Left empty: an AlertDialog button dismisses the dialog by itself,
                        // leaving the session as it was.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alertDialog = builder.create();
            // create only builds the dialog; show is what puts it on screen.
            alertDialog.show();
        }
    }

    private void handleMoreAction() {
        if (!(context instanceof MoreActivity)) {
            Intent moreIntent = new Intent(context, MoreActivity.class);
            moreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(moreIntent);
        }
    }

    private void handleBasket() {
        if (!(context instanceof BasketActivity)) {
            Intent basketIntent = new Intent(context, BasketActivity.class);
            basketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(basketIntent);
        }
    }
}
