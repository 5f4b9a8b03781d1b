/*
 * Shows a searchable list of strings in a dialog, where text typed in the filter field narrows the
 * list through the ArrayAdapter's filter. setList must be called before the user types, because
 * the text watcher uses the adapter that setList creates.
 */
package com.lorvotro.micocacolaandina.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lorvotro.micocacolaandina.R;

import java.util.List;

public class SearchListDialog extends AlertDialog {
    private final static String TAG = "SearchListDialog";
    private List<String> list;
    public int selectedIndex = -1;
    private ArrayAdapter<String> adapter;
    private EditText editText;
    private ListView listView;
    
	public SearchListDialog(Context context) {
        super(context);

        View view = getLayoutInflater().inflate(R.layout.layout_list_filter, null);
        setView(view);
        
        //search
        editText = view.findViewById(R.id.filter);
        editText.addTextChangedListener(filterTextWatcher);
        
        //list view
        listView = view.findViewById(R.id.list);
    }
    
    private TextWatcher filterTextWatcher = new TextWatcher() {

        // Filtering runs asynchronously. Positions passed to the item click listener refer to the
        // filtered list, not to the list given to setList.
        public void afterTextChanged(Editable s) {
            adapter.getFilter().filter(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    public void setList(List<String> list) {
    	this.list = list;
    	// Each call replaces the adapter, so text already typed is not applied to the new list
    	// until it changes.
    	adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, list);
    	listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    	listView.setOnItemClickListener(listener);
    }
}
