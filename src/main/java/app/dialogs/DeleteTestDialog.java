/*
 * Asks the user to confirm deleting the speed results selected in a history list adapter, then
 * removes them from the database and from that adapter. The adapter passed in is the only shared
 * state. Its selectedItems list picks the message text, and the selected flag on each of its items
 * picks the database rows. Once the rows are gone, its lists are trimmed, the list is redrawn and
 * its action handler is told the action has ended.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import adapters.SpeedHistoryAdapter;
import app.model.SpeedModel;
import app.speedtest.database.SpeedModelDao;
import app.speedtest.database.SpeedModelDaoImpl;

import androidx.fragment.app.DialogFragment;

import com.ralladex.speed.wifi.R;
import com.ralladex.speed.wifi.database.AppDatabase;

public class DeleteTestDialog extends DialogFragment {

    public AppCompatTextView messageText;

    public SpeedHistoryAdapter historyAdapter;

    /**
     * The adapter is kept by reference and is read twice: when the view is built and again when
     * delete is tapped.
     */
    public DeleteTestDialog(SpeedHistoryAdapter speedHistoryAdapter) {
        historyAdapter = speedHistoryAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.delete_test_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        messageText = view.findViewById(R.id.delete_message);
        // Two or more selected items show the plural message; one item, or an empty selection,
        // gets the singular text.
        messageText.setText(historyAdapter.selectedItems.size() > 1 ? getString(R.string.multiple_delete_message) : getString(R.string.single_delete_message));

        view.findViewById(R.id.delete_btn).setOnClickListener(v -> {
            SpeedModelDao speedDao = AppDatabase.getInstance(historyAdapter.activity).speedModelDao();
            // Delete every selected result from the database, each in its own transaction
            for (SpeedModel model : historyAdapter.items) {
                if (model.selected) {
                    // The cast reaches the implementation's database and deletion adapter
                    // directly, so this works only while the DAO returned is a SpeedModelDaoImpl;
                    // any other class throws ClassCastException.
                    SpeedModelDaoImpl daoImpl = (SpeedModelDaoImpl) speedDao;
                    daoImpl.database.assertNotSuspendingTransaction();
                    daoImpl.database.beginTransaction();
                    try {
                        daoImpl.deletionAdapter.handle(model);
                        daoImpl.database.setTransactionSuccessful();
                    } finally {
                        // If handle throws, endTransaction runs without setTransactionSuccessful,
                        // so that one deletion is rolled back. Models deleted earlier in the loop
                        // stay deleted, and the exception leaves the handler before the list is
                        // touched.
                        daoImpl.database.endTransaction();
                    }
                }
            }
            // Rows were deleted by each model's selected flag, but this removal follows
            // selectedItems, so the two must name the same models for the list and the table to
            // stay in step.
            historyAdapter.items.removeAll(historyAdapter.selectedItems);
            historyAdapter.selectedItems.clear();
            historyAdapter.notifyDataSetChanged();
            historyAdapter.actionHandler.onActionDestroyed();
            dismiss();
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
    }
}
