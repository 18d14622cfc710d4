/*
 * Shows the stored history of blocked messages in a pull-to-refresh list, with a floating menu for
 * clearing and exporting it. loadMessages starts a LoadTask that reads the "message" history on a
 * background thread and reverses it. On the UI thread the result goes into messages, and
 * updateViews sorts it, binds the adapter and switches between the list and the empty view. Row
 * actions come back through the adapter's ActionListener, and deletes pass through
 * showConfirmDialog when the preference asks for it, then through DeleteTask, which reloads on
 * success. The Handler runs follow-up work on its looper: what 1 marks everything read and
 * reloads, what 2 redraws the adapter, and what 3 marks one row read. onDestroyView cancels tasks,
 * drains the handler and nulls activity, which the result callbacks check so that late results are
 * dropped.
 */
package com.eltaria.blocker.pro.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.activity.ExportHistoryActivity;
import com.eltaria.blocker.pro.activity.HomeActivity;
import com.eltaria.blocker.pro.adapter.MessageAdapter;
import com.eltaria.blocker.pro.database.DatabaseHelper;
import com.eltaria.blocker.pro.lib.PullToRefreshListView;
import com.eltaria.blocker.pro.lib.ExpandAnimator;
import com.eltaria.blocker.pro.theme.CountryList;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.eltaria.blocker.pro.model.HistoryItem;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Collections;

public class MessageFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDestroyView; the task result handlers test it for null to
     * tell whether the views still exist.
     */
    private Activity activity = null;

    private PullToRefreshListView listView = null;

    /**
     * Only the newest load is tracked; loadMessages cancels any earlier one before starting
     * another.
     */
    private LoadTask loadTask = null;

    private MessageAdapter messageAdapter = null;

    /**
     * Null before the first successful load and after teardown, and replaced whole by each load;
     * updateViews sorts it in place and hands it to the adapter.
     */
    private ArrayList<HistoryItem> messages = null;

    private FloatingActionButton clearHistoryButton = null, exportButton = null;

    private FloatingActionMenu floatingMenu = null;

    /**
     * Set by the clear button and cleared by a dialog cancel or by DeleteTask.performDelete; it
     * chooses clearHistory over deleteHistory for the item the task carries.
     */
    private boolean clearAllRequested = false;

    private TextView emptyView = null;

    /**
     * At most one confirmation dialog is kept; showConfirmDialog dismisses the previous one before
     * building a new one.
     */
    private Dialog confirmDialog = null;

    private DeleteTask deleteTask = null;

    private View contentView = null;

    /**
     * First visible position recorded at the last scroll-state change; it starts at 0.
     */
    private int lastFirstVisible;

    private boolean menuShown;

    private Animation hideMenuAnimation, showMenuAnimation;

    /**
     * The last row tapped or expanded; handler case 3 overwrites it with the item carried in the
     * message.
     */
    private HistoryItem selectedMessage = null;

    /**
     * Found on the first applyTheme and cached for later resumes.
     */
    private View rootView = null;

    public static MessageFragment newInstance(int position) {
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container nothing is inflated and the fragment has no view of its own.
        if (container == null) {
            return null;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.message_layout, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loaded flag is set false before the first load; reloadMessages, onActivityResult and
        // a successful delete set it true before they reload.
        CountryList.getInstance().setLoaded(false);
        initViews();
        loadMessages();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void initViews() {
        // Views are looked up through the host activity, so the ids resolve anywhere in the
        // activity's view tree, not only inside contentView.
        floatingMenu = (FloatingActionMenu) getActivity().findViewById(R.id.message_log_floatingmenu);
        listView = (PullToRefreshListView) getActivity().findViewById(R.id.msg_list_view);
        clearHistoryButton = (FloatingActionButton) getActivity().findViewById(R.id.message_clear_history_button);
        exportButton = (FloatingActionButton) getActivity().findViewById(R.id.message_export_button);
        // setListeners needs listView and floatingMenu from the lookups above and must run before
        // any scrolling or refresh can happen.
        setListeners();
        emptyView = (TextView) getActivity().findViewById(R.id.message_no_contents_textview);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.closeMenu(floatingMenu);
                // The clear button is shown only when updateViews found a non-empty list, so index
                // 0 exists here; that first item is the one passed on to clearHistory.
                HistoryItem msg = messages.get(0);
                // The flag is set before either path, so both the confirmed path and the direct
                // path reach DeleteTask with it set; cancelling the dialog resets it.
                clearAllRequested = true;
                if (AppPreferences.isConfirmDialog(activity)) {
                    showConfirmDialog(getString(R.string.confirmation),
                            getString(R.string.clear_hstory_sms),
                            getString(R.string.ok),
                            getString(R.string.cancel), false, msg);
                } else {
                    deleteMessage(msg);
                }
            }
        });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.closeMenu(floatingMenu);
                // Export opens ExportHistoryActivity with export_type set to "message"; when
                // isPrefsAvailable returns false, the upgrade dialog is shown instead.
                if (AppPreferences.isPrefsAvailable(activity)) {
                    Intent exportIntent = new Intent(activity, ExportHistoryActivity.class);
                    exportIntent.putExtra("export_type", "message");
                    startActivity(exportIntent);
                } else {
                    AppUtils.showUpgradeDialog(activity);
                }
            }
        });
    }

    private void setListeners() {
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull posts what 1, which marks all message history read and reloads; the guard
                // skips this after teardown, when handler and activity are null.
                if (activity != null && handler != null) {
                    handler.sendEmptyMessage(1);
                }
                // The refresh indicator is dismissed 10 ms later whether or not the load has
                // finished, because the load runs on its own.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 10);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An invalid position is skipped, so no item lookup is made for it.
                if (position != AdapterView.INVALID_POSITION) {
                    selectedMessage = messageAdapter.getMessage(position);
                    if (selectedMessage.getStatus().equals("unread")) {
                        // Marking as read waits 1000 ms and carries the tapped row, so a second row
                        // tapped within that second does not take its place.
                        handler.sendMessageDelayed(handler.obtainMessage(3, selectedMessage), 1000);
                    }
                }
            }
        });
        // Both animations are loaded once and reused on every scroll-state change.
        hideMenuAnimation = AnimationUtils.loadAnimation(activity, R.anim.jump_to_down);
        showMenuAnimation = AnimationUtils.loadAnimation(activity, R.anim.jump_from_down);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the first visible row moved to a higher index the menu button is shown, and
                // when it moved to a lower one the button is hidden. Example: from 3 to 7 it
                // shows, from 7 to 2 it hides, and no move leaves it as it is.
                final int currentFirstVisible = listView.getFirstVisiblePosition();
                if (currentFirstVisible > lastFirstVisible) {
                    menuShown = false;
                    floatingMenu.setMenuButtonShowAnimation(showMenuAnimation);
                    floatingMenu.showMenuButton(true);
                } else if (currentFirstVisible < lastFirstVisible) {
                    menuShown = true;
                    if (menuShown) {
                        menuShown = false;
                        floatingMenu.setMenuButtonHideAnimation(hideMenuAnimation);
                        floatingMenu.hideMenuButton(true);
                    }
                }
                // Recorded at every state change, idle included, so the next comparison is against
                // the latest stop.
                lastFirstVisible = currentFirstVisible;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Redraws the rows from the current list without reading the database again.
     */
    private void refreshAdapter() {
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Entry point for reloading from outside this class; the loaded flag is set true first, as on
     * every reload after the first.
     */
    public void reloadMessages() {
        CountryList.getInstance().setLoaded(true);
        loadMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Colors are reapplied on every resume, so the views show ThemeManager's current values
        // after the user returns from another screen.
        applyTheme();
    }

    private void applyTheme() {
        if (rootView == null) {
            rootView = getActivity().findViewById(R.id.rootview);
        }
        rootView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor(activity, -1));
        // The menu button and both action buttons use the same primary color for the normal,
        // pressed and ripple states.
        floatingMenu.setMenuButtonColorNormal(ThemeManager.getInstance().getPrimaryColor(activity, -1));
        floatingMenu.setMenuButtonColorPressed(ThemeManager.getInstance().getPrimaryColor(activity, -1));
        floatingMenu.setMenuButtonColorRipple(ThemeManager.getInstance().getPrimaryColor(activity, -1));
        clearHistoryButton.setColorNormal(ThemeManager.getInstance().getPrimaryColor(activity, -1));
        clearHistoryButton.setColorPressed(ThemeManager.getInstance().getPrimaryColor(activity, -1));
        clearHistoryButton.setColorRipple(ThemeManager.getInstance().getPrimaryColor(activity, -1));
        exportButton.setColorNormal(ThemeManager.getInstance().getPrimaryColor(activity, -1));
        exportButton.setColorPressed(ThemeManager.getInstance().getPrimaryColor(activity, -1));
        exportButton.setColorRipple(ThemeManager.getInstance().getPrimaryColor(activity, -1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code triggers a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            CountryList.getInstance().setLoaded(true);
            loadMessages();
        }
    }

    /**
     * cancel(true) keeps a superseded load from reaching onPostExecute, so only the newest load's
     * result replaces messages.
     */
    private void loadMessages() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTask();
        loadTask.execute();
    }

    private void sortMessages() {
        // A null or empty list is left as it is.
        if (messages != null && messages.size() > 0) {
            Collections.sort(messages, AppUtils.HISTORY_COMPARATOR);
        }
    }

    /**
     * Updates the UI
     */
    private void updateViews() {
        // The adapter is created once, with the action listener, and reused by later loads, which
        // only hand it a new list.
        if (messages != null && messages.size() > 0) {
            if (messageAdapter == null) {
                messageAdapter = new MessageAdapter(activity);
                messageAdapter.setActionListener(listener);
            }
            sortMessages();
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            messageAdapter.setMessages(messages);

            listView.setAdapter(messageAdapter);
            clearHistoryButton.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.VISIBLE);
            floatingMenu.setVisibility(View.VISIBLE);
            // what 2 is queued so that notifyDataSetChanged runs on a later pass of the looper,
            // after the adapter has been attached.
            handler.sendEmptyMessage(2);
        } else {
            // With a null or empty list the menu and both buttons are hidden, which is why the
            // clear handler can read index 0.
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            clearHistoryButton.setVisibility(View.GONE);
            exportButton.setVisibility(View.GONE);
            floatingMenu.setVisibility(View.GONE);
        }
    }

    //auto scroll when last item is displaying
    private void scrollIfLast(int position) {
        // Runs after the 300 ms expand has grown the row, so its actions come into view.
        if (listView != null && messages != null && messages.size() > 0 && position == (messages.size() - 1))
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: with 5 messages, expanding or collapsing position 4 scrolls to the
                    // last row 400 ms later, and position 3 schedules nothing. The null check
                    // covers teardown during the delay, because onDestroyView nulls listView.
                    if (listView != null) listView.smoothScrollToPosition(listView.getCount() - 1);
                }
            }, 400);
    }

    /*
     * Confirmation dialog for actions
     */
    private void showConfirmDialog(String header, String message, String okText, String cancelText, boolean okOnly, final HistoryItem item) {

        // The dialog view is inflated anew on every call, so no listeners carry over from an
        // earlier dialog.
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.delete_custom_dialog_view, null);

        RelativeLayout header_view = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        View container_view = dialogView.findViewById(R.id.contents_view);

        container_view.setBackgroundDrawable(ThemeManager.getInstance().getDialogBackground(activity, -1));

        Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);

        okButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(activity, -1));
        okButton.setTextAppearance(activity, ThemeManager.getInstance().getButtonTextAppearance(activity, -1));

        cancelButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(activity, -1));
        cancelButton.setTextAppearance(activity, ThemeManager.getInstance().getButtonTextAppearance(activity, -1));

        TextView headerLabel = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView infoLabel = (TextView) dialogView.findViewById(R.id.message_textview);
        RelativeLayout numberLayout = (RelativeLayout) dialogView.findViewById(R.id.number_layout);
        // The number section of the shared layout is hidden, because this dialog only asks for
        // confirmation.
        numberLayout.setVisibility(View.GONE);

        // dismiss, unlike cancel, does not run the old dialog's cancel listener, so
        // clearAllRequested keeps the value just set.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        // The theme is translucent with no title bar, so the inflated layout draws its own title
        // bar.
        confirmDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog.setContentView(dialogView);
        // Touching outside does not close the dialog; only the buttons or Back do.
        confirmDialog.setCanceledOnTouchOutside(false);

        headerLabel.setText(header);
        infoLabel.setText(message);

        // When okOnly is true, the dialog offers only OK, and cancelText is ignored.
        if (okOnly) {
            okButton.setText(okText);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(okText);
            cancelButton.setText(cancelText);
        }

        // OK dismisses rather than cancels, so clearAllRequested survives into the DeleteTask that
        // deleteMessage starts for the captured item.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleteMessage(item);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
            }
        });
        // Cancelling (the button or Back) drops a pending clear-all request.
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clearAllRequested = false;
            }
        });

        confirmDialog.show();
    }

    /**
     * Only the newest delete is tracked; an earlier one is cancelled, so its result handling and
     * reload are skipped.
     */
    private void deleteMessage(HistoryItem msg) {
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        deleteTask = new DeleteTask(msg);
        deleteTask.execute();
    }

    @Override
    public void onDestroyView() {
        // Tasks are cancelled and handler messages removed before fields are nulled, so no queued
        // message or late result runs against cleared references.
        if (activity != null) {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            if (handler != null) {
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.removeMessages(3);
                // With handler null, the refresh listener's guard stops posting new messages.
                handler = null;
            }
            if (confirmDialog != null) {
                confirmDialog.cancel();
                confirmDialog = null;
            }
            if (deleteTask != null) {
                deleteTask.cancel(true);
                deleteTask = null;
            }
            exportButton = null;
            listView = null;
            loadTask = null;
            messages = null;
            messageAdapter = null;
            clearHistoryButton = null;
            emptyView = null;
            // Nulling activity last marks the teardown that both handleResult methods check.
            activity = null;
            super.onDestroyView();
        }
    }


    /*
     * Loads the message history
     */
    public class LoadTask extends AsyncTask<Void, Void, Boolean> {
        // This load's own list, handed to messages on the UI thread; a cancelled load hands on none.
        private ArrayList<HistoryItem> loadedMessages;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The history read runs on AsyncTask's background thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return queryMessages(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        /**
         * The "message" history is reversed here, and updateViews later sorts it with
         * HISTORY_COMPARATOR.
         */
        protected Boolean queryMessages(Void... params) {
            try {
                loadedMessages = DatabaseHelper.getHistory(activity, "message");
                if (loadedMessages != null && loadedMessages.size() > 0) {
                    // A null result is not an error: the method returns true, messages becomes
                    // null, and updateViews shows the empty view.
                    Collections.reverse(loadedMessages);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception yields false; handleResult then keeps the messages already shown
                // and still calls updateViews.
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread after a load that was not cancelled.
         */
        protected void handleResult(Boolean result) {
            // activity is nulled in onDestroyView(), so a result arriving after teardown is dropped instead of
            // touching released views.
            if (activity != null) {
                super.onPostExecute(result);
                if (result) {
                    messages = loadedMessages;
                }
                updateViews();
            }
        }
    }

    /**
     * The Handler is created without a looper argument, so it is bound to the looper of the thread
     * that constructs the fragment and runs messages there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Further pulls still queued are removed, so a burst of refreshes marks and
                    // reloads once for each message handled.
                    handler.removeMessages(1);
                    DatabaseHelper.markHistoryRead(activity, "message");
                    ((HomeActivity) activity).refreshBadges();
                    loadMessages();
                    break;
                case 2:
                    // Duplicate redraw requests queued behind this one are dropped.
                    handler.removeMessages(2);
                    if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    // The item comes from the message, not from the field, so the row that was
                    // tapped is the row marked. It is marked in memory and redrawn first, then
                    // written to the database and the badges refreshed.
                    selectedMessage = (HistoryItem) msg.obj;
                    selectedMessage.setStatus("read");
                    refreshAdapter();
                    DatabaseHelper.updateHistory(activity, selectedMessage, "message");
                    ((HomeActivity) activity).refreshBadges();
                    break;
            }
        }
    };

    /**
     * Passed to the adapter in updateViews; most callbacks look the row up again by position.
     */
    MessageAdapter.ActionListener listener = new MessageAdapter.ActionListener() {

        @Override
        public void onCallClick(int position, HistoryItem msg) {
            // The row is taken from the adapter by position instead of from the msg argument. An
            // empty number, or "Empty number" in any case, places no call.
            HistoryItem selectedMsg = messageAdapter.getMessage(position);

            if (!TextUtils.isEmpty(selectedMsg.getNumber()) && !selectedMsg.getNumber().equalsIgnoreCase("Empty number")) {
                AppUtils.callNumber(activity, selectedMsg.getNumber());
            }
        }

        @Override
        public void onDeleteClick(int position, HistoryItem msg) {
            // clearAllRequested is not set on this path, so DeleteTask removes just this row with
            // deleteHistory.
            HistoryItem msgSelected = messageAdapter
                    .getMessage(position);
            if (AppPreferences.isConfirmDialog(activity)) {
                String head = getString(R.string.confirmation);
                String text = getString(R.string.delete_message);
                String ok = getString(R.string.ok);
                String cancel = getString(R.string.cancel);
                showConfirmDialog(head, text, ok, cancel, false, msgSelected);
            } else {
                deleteMessage(msgSelected);
            }

        }

        @Override
        public void onMessageClick(int position, HistoryItem msg) {
            HistoryItem selectedMsg = messageAdapter.getMessage(position);
            if (!TextUtils.isEmpty(selectedMsg.getNumber()) && !selectedMsg.getNumber().equalsIgnoreCase("Empty number")) {
                AppUtils.sendMessage(activity, selectedMsg.getNumber());
            }
        }

        @Override
        public void onBlockClick(int position, HistoryItem msg) {
            // Unlike the other callbacks, this one uses the msg argument directly and blocks it
            // with the default block type.
            if (!TextUtils.isEmpty(msg.getNumber()) && !msg.getNumber().equalsIgnoreCase("Empty number")) {
                AppUtils.addToBlockList(activity, msg.getNumber(), msg.getName(), AppUtils.getDefaultBlockType());
            }
        }

        @Override
        public void onNumberClick(HistoryItem item, TextView numberView) {
            // The flag on the item and the view's visibility are switched together, so the state
            // stays with the message as well as with the current row view.
            if (item.isNumberVisible()) {
                item.setNumberVisible(false);
                numberView.setVisibility(View.GONE);
            } else {
                item.setNumberVisible(true);
                numberView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onExpandClick(HistoryItem item, LinearLayout quickActionView, int position) {
            // The item's expanded flag is switched together with the animation; the quick-action
            // view is made visible before expand starts.
            if (item.isExpanded()) {
                item.setExpanded(false);
                ExpandAnimator.collapse(quickActionView);
            } else {
                item.setExpanded(true);
                quickActionView.setVisibility(View.VISIBLE);
                ExpandAnimator.expand(quickActionView);
            }
            // Runs for collapse as well as expand, and only scrolls when the row is the last one.
            scrollIfLast(position);

            // Expanding an unread row schedules the same delayed mark-as-read as tapping it.
            if (position != AdapterView.INVALID_POSITION) {
                selectedMessage = messageAdapter.getMessage(position);
                if (selectedMessage.getStatus().equals("unread")) {
                    handler.sendMessageDelayed(handler.obtainMessage(3, selectedMessage), 1000);
                }
            }
        }
    };

    /*
     * Deletes the selected message or clears the whole history
     */
    public class DeleteTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The row to delete, or, when clearing everything, the first message that the clear button
         * passed in.
         */
        private HistoryItem messageObject = null;
        // Taken on the UI thread when the task is made, since onDestroyView may clear activity
        // while doInBackground runs.
        private final Context context = activity;

        public DeleteTask(HistoryItem message) {
            this.messageObject = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress is shown in onPreExecute; handleResult hides it only while activity is
            // still set.
            AppUtils.showProgress(activity, getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return performDelete(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        /**
         * Any exception returns false, and the list then stays as shown, with no reload.
         */
        protected Boolean performDelete(Void... params) {
            try {
                // The flag is reset before the database call, so it is consumed once even if
                // clearHistory throws.
                if (clearAllRequested) {
                    clearAllRequested = false;
                    // clearHistory is given the item the task carries, here the first message.
                    DatabaseHelper.clearHistory(context, messageObject);
                } else {
                    DatabaseHelper.deleteHistory(context, messageObject);
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        /**
         * On success the loaded flag is set true and the list is reloaded so that it matches the
         * database; on failure only the progress is hidden.
         */
        protected void handleResult(Boolean result) {
            if (activity != null) {
                super.onPostExecute(result);
                AppUtils.hideProgress();
                if (result) {
                    CountryList.getInstance().setLoaded(true);
                    loadMessages();
                }
            }
        }
    }

    boolean refreshPending = false;

}
