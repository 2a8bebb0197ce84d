/*
 * Builds a shareable invitation link for one game and opens the system share sheet with it. When
 * the OnCreateLink callback fires, the sport type picks a title and description, which become the
 * preview tags of a long dynamic link to a per-game URL. That long link is then shortened
 * asynchronously through Firebase Dynamic Links. On success the short link is sent as plain text
 * through a chooser, and on failure a toast is shown.
 */
package com.evrevio.sportify.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.evrevio.sportify.Interface.OnCreateLink;

public class FirebaseDynamicLink implements OnCreateLink{
    private Activity activity;
    private Uri shortLink = null;
    private String gameId;
    private Uri imageUri;
    /**
     * header and sub are set only by createSocialText and read by createShareLink as the preview
     * title and description.
     */
    private String sportType, venueName, header, sub;
    private static int REQUEST_INVITE = 565;

    /**
     * Only stores its inputs, and nothing is built until onCreateLinkListener runs; imageUri
     * becomes the preview image.
     */
    public FirebaseDynamicLink(Activity activity, String gameId, Uri imageUri, String sportType, String venueName) {
        this.activity = activity;
        this.gameId = gameId;
        this.imageUri = imageUri;
        this.sportType = sportType;
        this.venueName = venueName;
    }

    /**
     * Order matters: createShareLink reads header and sub, so the social text must be set first.
     */
    @Override
    public void onCreateLinkListener() {
        //get Social Text
        createSocialText(sportType);
        //create Dynamic Link
        createShareLink();
    }

    private void createShareLink(){
        //Make Dynamic Link
        Uri packageUri = Uri.parse("https://invite.gameapp.example/game/invitation/" + gameId);

        // buildDynamicLink assembles the long link locally with no network call.
        DynamicLink shareLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(packageUri)
                .setDynamicLinkDomain("YOUR_DYNAMIC_LINK_DOMAIN")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.evrevio.sportify")
                                .setFallbackUrl(packageUri)
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                                .setFallbackUrl(packageUri)
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(header)
                                .setDescription(sub)
                                .setImageUrl(imageUri)
                                .build())
                .buildDynamicLink();

        Uri longLink = shareLink.getUri();

        Log.v("LONG LINK", longLink.toString());

        // Shortening needs the network and completes later; passing the activity ties the listener
        // to its lifecycle, so it is removed when the activity stops.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(Uri.parse(longLink.toString()))
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()){
                            Uri shortLink = task.getResult().getShortLink();

                            Log.v("SHORT LINK", shortLink.toString());

                            //create share intent
                            Intent shareIntent = new Intent();
                            shareIntent.setType("text/plain");
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // Only the short link text is shared; any preview comes from the
                            // link's social meta tags.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                            activity.startActivity(Intent.createChooser(shareIntent, "Share to"));

                        }else{
                            //a failed task has no result, so log its exception
                            String error = String.valueOf(task.getException());

                            Log.e("ERROR LINK", error);
                            // The same toast appears whatever exception caused the failure.
                            Toast.makeText(activity, "Connection timeout", Toast.LENGTH_SHORT).show();

                        }
                    }
                });

    }

    /**
     * Matches exact, case-sensitive sport names; any other value leaves header and sub unchanged,
     * and a null sportType throws NullPointerException at the switch. For example, Golf with venue
     * Court A gives the header "Tee off with us at Court A."
     */
    private void createSocialText(String sportType){

        switch (sportType){
            case "Futsal":
                header = "Join us kickin’ at " + venueName + ".";
                sub = "Some dream about goals… we make them!";
                break;
            case "Basketball":
                header = "Dunk with us at " + venueName + ".";
                sub = "Teamwork makes the dream work!";
                break;
            case "Badminton":
                header = "Smash with us at " + venueName + ".";
                sub = "Keep calm and smash hard.";
                break;
            case "Table Tennis":
                header = "Ping Pong with us at " + venueName + ".";
                sub = "Let’s Bounce! Game on!";
                break;
            case "Golf":
                header = "Tee off with us at " + venueName + ".";
                sub = "Let’s get our daily dose of iron!";
        }
    }
}
