/*
 * Offers a pilot's contact links in a dialog. newInstance runs Linkify over a message, collects
 * each URL it finds, and stores them with the pilot name as arguments. onCreateDialog builds one
 * clickable row per link, plus a texting row after each phone link. Each row opens its link with
 * an ACTION_VIEW intent. newInstance returns null when the message has no link.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvibex.xcfind.R;

import java.util.ArrayList;

public class MapLinkDialogFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final String pilotName = this.getArguments().getString("pilotName");

        final ArrayList<String> urls = this.getArguments().getStringArrayList("URLS");

        // Without both arguments the fragment shows no dialog and falls back to the base dialog.
        if(pilotName == null || urls == null)
        {
            this.setShowsDialog(false);

            return super.onCreateDialog(savedInstanceState);
        }

        final LayoutInflater inflater = this.getActivity().getLayoutInflater();

        final View dialogTitle = inflater.inflate(R.layout.map_link_dialog_title, null);

        ((TextView) dialogTitle.findViewById(R.id.pilot_name)).setText(pilotName);

        final LinearLayout layout = new LinearLayout(this.getActivity());

        layout.setOrientation(LinearLayout.VERTICAL);

        for(final String link : urls)
        {
            layout.addView(createLinkItem(inflater, link));

            // Phone links get a second row for texting; for example, tel:123 becomes sms:123.
            if(link.startsWith("tel"))
            {
                layout.addView(createLinkItem(inflater, link.replace("tel:", "sms:")));
            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());

        alertDialogBuilder
                .setCustomTitle(dialogTitle);

        alertDialogBuilder
                .setView(layout);

        // Does nothing itself; the negative button still dismisses the dialog.
        DialogInterface.OnClickListener cancelListener =
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            };

        alertDialogBuilder
                .setNegativeButton(R.string.alertCancel, cancelListener);

        return alertDialogBuilder.create();
    }

    /**
     * Chooses the icon, action label and display text from the link's scheme prefix; any other
     * scheme, such as http, falls to View and shows the link unchanged.
     */
    public final View createLinkItem(final LayoutInflater inflater, final String link)
    {
        int iconId;
        String title;
        String formattedLink;

        // Inflated without a parent; addView in onCreateDialog attaches it.
        final View layout = inflater.inflate(R.layout.map_link_dialog_list_item, null);

        if(link.startsWith("tel:"))
        {
            iconId = R.drawable.ic_phone_blue_48dp;
            title = "Call";
            // substring(4) drops the four-character tel: prefix before formatting, so tel:123
            // formats just 123.
            formattedLink = PhoneNumberUtils.formatNumber(link.substring(4));
        }
        else if(link.startsWith("mailto:"))
        {
            iconId = R.drawable.ic_mail_outline_blue_48dp;
            title = "Email";
            // Seven characters cover the mailto: prefix, leaving the bare address.
            formattedLink = link.substring(7);
        }
        else if(link.startsWith("sms:"))
        {
            iconId = R.drawable.ic_message_blue_48dp;
            title = "Text";
            formattedLink = PhoneNumberUtils.formatNumber(link.substring(4));
        }
        else
        {
            iconId = R.drawable.ic_link_blue_48dp;
            title = "View";
            formattedLink = link;
        }

        ((ImageView) layout.findViewById(R.id.imageView)).setImageResource(iconId);
        ((android.widget.TextView) layout.findViewById(R.id.contact_action)).setText(title);
        ((android.widget.TextView) layout.findViewById(R.id.contact_url)).setText(formattedLink);

        layout.setClickable(true);

        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Launches the raw link with its scheme, not the formatted text, so the system
                // picks a dialer, mail or browser app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                MapLinkDialogFragment.this.getActivity().startActivity(intent);
            }
        });
        return layout;
    }

    public static MapLinkDialogFragment newInstance(String pilot, String messageText)
    {
        MapLinkDialogFragment fragment = null;
        // Linkify adds URLSpans whose URLs carry schemes such as tel: and mailto:, which
        // createLinkItem keys on.
        SpannableString s = new SpannableString(messageText);

        // addLinks returns false when nothing is found, leaving fragment null for the caller to
        // check.
        if(Linkify.addLinks(s, Linkify.ALL))
        {
            // create list with URLs
            URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
            ArrayList<String> urlList = new ArrayList<>(spans.length);

            for(URLSpan span : spans)
            {
                urlList.add(span.getURL());
            }

            fragment = new MapLinkDialogFragment();

            Bundle args = new Bundle();

            args.putString("pilotName", pilot);
            args.putStringArrayList("URLS", urlList);

            fragment.setArguments(args);
        }

        return fragment;
    }
}
