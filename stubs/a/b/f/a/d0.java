// Stand-in for the support library's ListFragment: shows its adapter in the layout's ListView
// @android:id/list and hands item clicks to a(ListView, View, int, long).
package a.b.f.a;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class d0 extends e {
    public ListAdapter c0;
    ListView list;

    public void a(ListAdapter adapter) {
        c0 = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public void a(ListView l, View v, int position, long id) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        list = view.findViewById(android.R.id.list);
        list.setAdapter(c0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                a(list, v, position, id);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }
}
