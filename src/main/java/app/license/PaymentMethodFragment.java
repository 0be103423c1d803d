/*
 * Shows the enabled payment options in an expandable list. Three AppConfig flags decide which
 * labels appear, always in the same order, and the expand listener keeps at most one group open at
 * a time.
 */
package app.license;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindViews(View view) {
        final ExpandableListView listview = (ExpandableListView) view.findViewById(R.id.expandableListView);
        // The list is empty when all three flags are off.
        List<String> options = new ArrayList<>();
        if (AppConfig.allowCardPay) {
            options.add("Pay Online With Card or Bank");
        }
        if (AppConfig.allowBankPay) {
            options.add("Pay By Transfer / Bank Deposit");
        }
        if (AppConfig.allowSalesPointPay) {
            options.add("Buy From A Physical Sales Outlet");
        }

        // Group positions follow the order of the labels added above.
        PayOptionsAdapter adapter = new PayOptionsAdapter(view.getContext(), options);
        listview.setAdapter(adapter);

        listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Kept in the listener instance across expand events; -1 means no group has been
            // expanded yet.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: expanding group 2 while group 0 is open collapses group 0. Expanding
                // the same group again collapses nothing.
                if(previousGroup != -1 && groupPosition != previousGroup) {
                    listview.collapseGroup(previousGroup);
                }

                previousGroup = groupPosition;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_license_pay, container, false);
        bindViews(view);

        return view;
    }
}
