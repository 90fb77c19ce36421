/*
 * Builds an about dialog on top of ArbAboutGeneral. execute picks this screen's layout resource
 * and hands off to the base class, buttonShare wires the share, rating and more images to their
 * actions, and setAgent fills the agent fields. Both buttonShare and setAgent look views up in the
 * dialog, so the dialog must already hold this layout when they run.
 */
package com.dalvevex.arbabout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.R;

public class ArcAbout extends ArbAboutGeneral
{
    /**
     * Static, so one setting applies to every instance; when true, buttonShare shows the agents
     * panel, and nothing here ever hides it again.
     */
    static public boolean  isAgentsSa= false;
    public ArcAbout(Context context) {
        super(context);
    }

    @Override
    public void execute( final Context context , boolean isShow )
    {
        // Set before delegating so the base call sees this layout; the isShow argument is ignored
        // and true is always passed on.
        layoutID= R.layout.arc_about;

        super.execute(context,true);
    }



    @Override
    public void buttonShare( final Context context , Dialog dialog)
    {
        if (isAgentsSa) dialog.findViewById(R.id.layoutAgentsSa).setVisibility(View.VISIBLE);

        ((ImageView) dialog.findViewById(R.id.imageShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArbInternet.shareApp(context);
            }
        });

        ImageView imageReviews = (ImageView) dialog.findViewById(R.id.imageReviews);
        imageReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArbInternet.reatingApp(context);
            }
        });
        // Returning true consumes the long press, so the normal click that opens the rating page
        // does not also fire.
        imageReviews.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                ArbInternet.openURL(context, "http://vendor-site.example/demo/");
                return true;
            }
        });

        ImageView imageMore = (ImageView) dialog.findViewById(R.id.imageMore);
        imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor-site.example/"));
                context.startActivity(intent);
            }
        });
    }
    public void setAgent(final String arb,final String name,final String phone,final String mail)
    {
        try
        {
            // Hides the top agents section and then writes the four strings into their text views;
            // any failure, such as a view not found in the dialog, is caught and logged rather
            // than thrown.
            dialog.findViewById(R.id.layoutAgentsTop).setVisibility(View.GONE);
            TextView textCountry = (TextView) dialog.findViewById(R.id.textAgentsCountry);
            TextView textName = (TextView) dialog.findViewById(R.id.textAgentsName);
            TextView textPhone = (TextView) dialog.findViewById(R.id.textAgentsPhone);
            TextView textEMail = (TextView) dialog.findViewById(R.id.textAgentsEmail);

            textCountry.setText(arb);
            textName.setText(name);
            textPhone.setText(phone);
            textEMail.setText(mail);
        }
        catch (Exception e) {
            ArbGlobal.addError("ArbAboutGeneral", e);
        }

    }

}
