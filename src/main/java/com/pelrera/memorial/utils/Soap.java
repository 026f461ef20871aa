/*
 * Sends requests to a remote memorial web API and returns each reply body as raw text for callers
 * to parse. Three static helpers at the top do all network work: a URL-encoded form POST, a
 * multipart POST that turns local file paths into file parts, and a plain GET. Every other method
 * fills one or two lists of name/value pairs and passes them to a helper, together with a path
 * that is appended to BaseURL. Each call builds its own HttpClient and blocks the calling thread
 * until the reply is read, and no other state is kept between calls. Failures are caught inside
 * the helpers, so the POST helpers return null and the GET helper returns an empty string instead
 * of throwing.
 */
package com.pelrera.memorial.utils;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.pelrera.memorial.model.MemorialLocation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * All members are static, so callers use Soap.method(...) directly. BaseURL is the only value
 * shared between requests, and it is prefixed to every path given to the three helpers.
 */
public class Soap {
    /**
     * BaseURL ends in "/", so every suffix passed to the helpers is relative and has no leading
     * slash: "user/login" gives ".../api/user/login". The JVM system property memorial.api
     * overrides it.
     */
    private static final String BaseURL = System.getProperty("memorial.api", "https://memorial-api.example/memorial_api/developer/api/");

    /**
     * Posts nameValuePairs as an application/x-www-form-urlencoded body to BaseURL plus
     * postFixOfUrl and returns the reply text. Any exception thrown inside the try, whether from
     * encoding, connecting or reading, is printed and becomes a null return. The declared checked
     * exceptions therefore never come out of that block, and callers have to test for null to
     * detect a failed request.
     */
    public static String getSoapResponseByPost(String postFixOfUrl,
                                               ArrayList<NameValuePair> nameValuePairs) throws ClientProtocolException, IOException {
        // A new client is made for every call, so connections are not reused between requests. The
        // finally block below shuts down this client's connection manager once the request ends.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // The suffix is concatenated without any escaping, so a path like "user/login" is
            // placed right after BaseURL exactly as written.
            HttpPost httppost = new HttpPost(BaseURL + postFixOfUrl);
            Log.d("SOAP", "URI:" + BaseURL + postFixOfUrl);
            // Encoding the form as UTF-8 keeps non-ASCII text intact. For example, the pair
            // ("first_name","José") is sent as first_name=Jos%C3%A9.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity r_entity = httpResponse.getEntity();
            // The whole reply is read into a string here, while the connection is still open. The
            // finally block runs only after this value has been computed, so shutting down the
            // connection manager never cuts off a body that is already being returned.
            String result = EntityUtils.toString(r_entity);
            Log.d("SOAP", "Result:" + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs on both success and failure, after any return value has been set, and releases
            // the connections that belong to this call's client.
            httpclient.getConnectionManager().shutdown();
        }
        // This line is reached only when the try block threw. Callers see null here, never an
        // exception.
        return null;
    }

    /**
     * Same flow as getSoapResponseByPost, but the body is multipart. Each entry of
     * nameValuePairsFile is read as a part name plus a local file path, and each entry of
     * nameValuePairs becomes a UTF-8 text part. All file parts are added before any text part. The
     * method returns the reply text, or null if anything inside the try fails.
     */
    public static String getSoapResponseByPostFile(String postFixOfUrl,
                                                   ArrayList<NameValuePair> nameValuePairs,
                                                   ArrayList<NameValuePair> nameValuePairsFile)
            throws ClientProtocolException, IOException {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(BaseURL + postFixOfUrl);
            Log.d("SOAP", "URI:" + BaseURL + postFixOfUrl);

            MultipartEntity entity = new MultipartEntity();
            File myFile;
            // Entries whose path is null or empty are skipped without leaving a placeholder.
            // Callers can therefore add an optional picture unconditionally: a user_image of ""
            // adds no part at all.
            for (int i = 0; i < nameValuePairsFile.size(); i++) {

                String filePath = nameValuePairsFile.get(i).getValue();

                if (filePath != null && !filePath.equals("")) {

                    // The value is taken as a local file path and its existence is not checked
                    // here. Any error that comes up while the request is sent is caught below and
                    // turned into a null result.
                    myFile = new File(filePath);
                    FileBody fileBody = new FileBody(myFile);
                    // The part name is copied from the pair's name, so names like "media_image[0]"
                    // or "cover_image" reach the server unchanged, brackets included.
                    entity.addPart(nameValuePairsFile.get(i).getName(), fileBody);
                }
            }

            // Text parts keep the order in which the caller added them. Each part is given an
            // explicit UTF-8 charset so that names and contribution text with accented characters
            // arrive unchanged.
            for (int i = 0; i < nameValuePairs.size(); i++) {
                entity.addPart(
                        nameValuePairs.get(i).getName(),
                        new StringBody(nameValuePairs.get(i).getValue(), Charset
                                .forName("UTF-8")));
            }

            httppost.setEntity(entity); // stores all the key value pairs

            // The call blocks until the server answers. If the connection or the multipart upload
            // fails, the exception goes to the catch below.
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity r_entity = httpResponse.getEntity();
            String result = EntityUtils.toString(r_entity);
            Log.d("SOAP", "Result:" + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Sends a GET to BaseURL plus postFixOfUrl and returns the body. Any parameters must already
     * be part of the suffix. Unlike the POST helpers, a failure yields an empty string rather than
     * null: response starts as "" and is replaced only after a successful read.
     */
    public static String getSoapResponseByGet(String postFixOfUrl){
        String response = "";
        try {
            HttpGet httpget = new HttpGet(BaseURL + postFixOfUrl);
            Log.i("SOAP", "URI:" + BaseURL + postFixOfUrl);
            httpget.setHeader("Content-Type", "UTF-8");
            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse httpResponse = httpclient.execute(httpget);
            HttpEntity r_entity = httpResponse.getEntity();
            response = EntityUtils.toString(r_entity);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    // ----------------- API User
    // Registration-----------------//
    public static String apiRegistration(String user_id, String first_name,
                                         String last_name, String user_image, String email, String password,
                                         String middle_name, String telephone_no, String country,
                                         String device_type, String device_id, String login_type, String fb_id, String twitter_id, String googleplus_id)
            throws Exception {
        // Sends the registration fields as multipart text parts and user_image as a file part
        // through getSoapResponseByPostFile, so user_image is expected to be a local path. An
        // empty or null user_image sends no image part, and the other fields go through as given.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> alNameValuePairsFile = new ArrayList<NameValuePair>();

        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("first_name", first_name));
        alNameValuePairs.add(new BasicNameValuePair("last_name", last_name));
        // user_image goes into the separate file list rather than alNameValuePairs. The multipart
        // helper turns it into a part named user_image.
        alNameValuePairsFile.add(new BasicNameValuePair("user_image",
                user_image));
        alNameValuePairs.add(new BasicNameValuePair("email", email));
        alNameValuePairs.add(new BasicNameValuePair("password", password));
        alNameValuePairs.add(new BasicNameValuePair("middle_name", middle_name));
        alNameValuePairs.add(new BasicNameValuePair("telephone_no",
                telephone_no));
        alNameValuePairs.add(new BasicNameValuePair("country", country));
        alNameValuePairs.add(new BasicNameValuePair("device_type", device_type));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("login_type", login_type));
        alNameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        alNameValuePairs.add(new BasicNameValuePair("twitter_id", twitter_id));
        alNameValuePairs.add(new BasicNameValuePair("googleplus_id", googleplus_id));
        // The result is null if the request failed, and the server's raw text otherwise. It is
        // logged once more here before being returned.
        String JsonString = getSoapResponseByPostFile("user/registration",
                alNameValuePairs, alNameValuePairsFile);
        Log.d("SOAP", "Result : " + JsonString);

        return JsonString;
    }

    // ------------ API Facebook Login ------------//
    public static String apiFacebookLogin(String fb_uid,
                                          String first_name, String last_name, String email,
                                          String middle_name, String telephone_no, String country,
                                          String device_type, String device_id, String login_type, String image_url)
            throws ClientProtocolException, IOException {
        // Posts a URL-encoded form to user/fblogin with the Facebook uid and profile fields.
        // image_url is sent as plain text and nothing is uploaded, so a remote picture address can
        // be passed as it is. The Twitter and G+ methods below use the same field layout.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("fb_uid", fb_uid));
        alNameValuePairs.add(new BasicNameValuePair("first_name", first_name));
        alNameValuePairs.add(new BasicNameValuePair("last_name", last_name));
        alNameValuePairs.add(new BasicNameValuePair("email", email));
        alNameValuePairs.add(new BasicNameValuePair("middle_name", middle_name));
        alNameValuePairs.add(new BasicNameValuePair("telephone_no",
                telephone_no));
        alNameValuePairs.add(new BasicNameValuePair("country", country));
        alNameValuePairs.add(new BasicNameValuePair("device_type", device_type));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("login_type", login_type));
        alNameValuePairs.add(new BasicNameValuePair("image_url", image_url));

        String res = getSoapResponseByPost("user/fblogin", alNameValuePairs);
        Log.d("SOAP", "Result : " + res);
        return res;
    }

    // ------------ API Twitter Login ------------//
    public static String apiTwitterLogin(String twitter_uid,
                                         String first_name, String last_name, String email,
                                         String middle_name, String telephone_no, String country,
                                         String device_type, String device_id, String login_type, String image_url)
            throws ClientProtocolException, IOException {
        // Same fields and order as apiFacebookLogin, except the id key is twitter_uid and the path
        // is user/twitterlogin.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("twitter_uid", twitter_uid));
        alNameValuePairs.add(new BasicNameValuePair("first_name", first_name));
        alNameValuePairs.add(new BasicNameValuePair("last_name", last_name));
        alNameValuePairs.add(new BasicNameValuePair("email", email));
        alNameValuePairs.add(new BasicNameValuePair("middle_name", middle_name));
        alNameValuePairs.add(new BasicNameValuePair("telephone_no",
                telephone_no));
        alNameValuePairs.add(new BasicNameValuePair("country", country));
        alNameValuePairs.add(new BasicNameValuePair("device_type", device_type));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("login_type", login_type));
        alNameValuePairs.add(new BasicNameValuePair("image_url", image_url));

        String res = getSoapResponseByPost("user/twitterlogin", alNameValuePairs);
        Log.d("SOAP", "Result : " + res);
        return res;
    }

    // ------------ API G+ Login ------------//
    public static String apiGPlusLogin(String googleplus_uid,
                                       String first_name, String last_name, String email,
                                       String middle_name, String telephone_no, String country,
                                       String device_type, String device_id, String login_type, String image_url)
            throws ClientProtocolException, IOException {
        // Same fields and order as apiFacebookLogin, except the id key is googleplus_uid and the
        // path is user/googlepluslogin.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("googleplus_uid",
                googleplus_uid));
        alNameValuePairs.add(new BasicNameValuePair("first_name", first_name));
        alNameValuePairs.add(new BasicNameValuePair("last_name", last_name));
        alNameValuePairs.add(new BasicNameValuePair("email", email));
        alNameValuePairs.add(new BasicNameValuePair("middle_name", middle_name));
        alNameValuePairs.add(new BasicNameValuePair("telephone_no",
                telephone_no));
        alNameValuePairs.add(new BasicNameValuePair("country", country));
        alNameValuePairs.add(new BasicNameValuePair("device_type", device_type));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("login_type", login_type));
        alNameValuePairs.add(new BasicNameValuePair("image_url", image_url));

        String res = getSoapResponseByPost("user/googlepluslogin",
                alNameValuePairs);
        Log.d("SOAP", "Result : " + res);
        return res;
    }

    // ------------ API Login ------------//
    public static String login(String email, String password, String device_id, String device_type) throws ClientProtocolException, IOException {
        // Posts email, password and the device pair as a URL-encoded form. The helper logs the URI
        // and the reply but not these fields, and the method returns the unparsed reply, or null
        // on failure.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("email", email));
        alNameValuePairs.add(new BasicNameValuePair("password", password));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("device_type", device_type));

        String res = getSoapResponseByPost("user/login", alNameValuePairs);
        return res;
    }


    // ----------- API Create Memorial ------------//
    public static String CreateMemorial(String user_id, String device_id, String first_name, String middle_name,
                                        String last_name, String birth_date,
                                        String death_date, String title,
                                        ArrayList<MemorialLocation> arrMemorialLocations,
                                        String tag_family,
                                        String tag_legacy, String tag_working_life, String tag_hobbies,
                                        String contribution_text_family,
                                        String contribution_text_working_life,
                                        String contribution_text_hobby,
                                        String contribution_text_legacy,
                                        ArrayList<String> arrVideo,
                                        String security_token,
                                        String relationship,
                                        String is_person_famous,
                                        ArrayList<String> arrAudio,
                                        ArrayList<String> arrImage,
                                        String profilepath, String coverpath, String status, String pub_pri, String qr_code)
            throws ClientProtocolException, IOException {
        // Builds two lists and sends them as one multipart request to
        // memorial/createMemorialMultipleLocation. The text list holds basic info, locations, tags
        // and contribution texts; the file list holds local audio, image, profile and cover paths.
        // The tag_* arguments are compared with the exact string "true". A null tag_* argument or
        // a null list throws NullPointerException here, before any request is made and outside the
        // helper's catch.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();

        // Basic Info
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("first_name", first_name));
        alNameValuePairs.add(new BasicNameValuePair("last_name", last_name));
        alNameValuePairs.add(new BasicNameValuePair("middle_name", middle_name));
        alNameValuePairs.add(new BasicNameValuePair("birth_date", birth_date));
        alNameValuePairs.add(new BasicNameValuePair("death_date", death_date));
        alNameValuePairs.add(new BasicNameValuePair("title", title));

        // TextUtils.isEmpty treats null and "" alike, so qr_code is sent only when it has content.
        // UpdateMemorial, by contrast, always includes it.
        if(!TextUtils.isEmpty(qr_code)){
            alNameValuePairs.add(new BasicNameValuePair("qr_code", qr_code));
        }

        // Each location adds three fields that share one index. Two locations give location[0],
        // latitude[0], longitude[0], location[1], latitude[1], longitude[1]. The index is what
        // ties an address to its coordinates, so all three must be added in the same loop pass.
        for (int i = 0; i < arrMemorialLocations.size(); i++) {
            MemorialLocation loc = arrMemorialLocations.get(i);
            alNameValuePairs.add(new BasicNameValuePair("location[" + i + "]",
                    loc.address));
            alNameValuePairs.add(new BasicNameValuePair("latitude[" + i + "]",
                    String.valueOf(loc.lat)));
            alNameValuePairs.add(new BasicNameValuePair("longitude[" + i + "]",
                    String.valueOf(loc.lng)));
        }
        alNameValuePairs.add(new BasicNameValuePair("status", status));
        alNameValuePairs.add(new BasicNameValuePair("pub_pri", pub_pri));

        // To ck media type
        ArrayList<String> arrMedia_type = new ArrayList<String>();
        // Collects the selected tag names in the fixed order family, legacy, working_life,
        // hobbies. Only flags exactly equal to "true" count, so values like "TRUE" or "1" select
        // nothing.
        if (tag_family.equals("true")) {
            arrMedia_type.add("family");
        }
        if (tag_legacy.equals("true")) {
            arrMedia_type.add("legacy");
        }
        if (tag_working_life.equals("true")) {
            arrMedia_type.add("working_life");
        }
        if (tag_hobbies.equals("true")) {
            arrMedia_type.add("hobbies");
        }
        String[] media_type = arrMedia_type.toArray(new String[arrMedia_type.size()]);

        // Indexes follow each name's position in the collected list, not the tag itself. With only
        // legacy and hobbies selected, the request carries media_typre[0]=legacy and
        // media_typre[1]=hobbies.
        for (int i = 0; i < media_type.length; i++) {
            alNameValuePairs.add(new BasicNameValuePair("media_typre[" + i
                    + "]", media_type[i]));
        }

        // Joins the video entries with commas and no trailing comma: ["a","b","c"] becomes "a,b,c"
        // and a single entry stays unchanged. An empty list yields "", which is still sent under
        // the key video.
        String[] video = arrVideo.toArray(new String[arrVideo.size()]);
        String videoData = "";
        for (int i = 0; i < video.length; i++) {
            if (i == video.length - 1) {
                videoData = videoData + video[i];
            } else {
                videoData = videoData + video[i] + ",";
            }
        }
        alNameValuePairs.add(new BasicNameValuePair("video", videoData));

        // Media files to send
        ArrayList<NameValuePair> alNameValuePairsFile = new ArrayList<NameValuePair>();
        // Audio and image paths go into the file list as media[i] and media_image[i], each with
        // its own counter starting at 0. Empty paths are dropped later by the multipart helper
        // while the remaining indexes keep their gaps: ["", "b.mp3"] sends only media[1].
        String[] audio = arrAudio.toArray(new String[arrAudio.size()]);

        for (int i = 0; i < audio.length; i++) {
            alNameValuePairsFile.add(new BasicNameValuePair("media[" + i + "]",
                    audio[i]));
        }

        String[] image = arrImage.toArray(new String[arrImage.size()]);

        for (int i = 0; i < image.length; i++) {
            alNameValuePairsFile.add(new BasicNameValuePair("media_image[" + i
                    + "]", image[i]));
        }

        // Contribution slots use fixed indexes: family 0, hobbies 1, working_life 2, legacy 3.
        // These are independent of the media_typre order above. Either branch adds the same tag
        // and text, so all four tag and contribution_text slots are sent whatever the flags are.
        // Only the media_typre entries depend on the flags.
        if (tag_family.equals("true")) {
            alNameValuePairs.add(new BasicNameValuePair("tag[0]", "family"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[0]",
                    (contribution_text_family)));
        } else {
            alNameValuePairs.add(new BasicNameValuePair("tag[0]", "family"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[0]",
                    (contribution_text_family)));
        }

        if (tag_legacy.equals("true")) {
            alNameValuePairs.add(new BasicNameValuePair("tag[3]", "legacy"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[3]",
                    (contribution_text_legacy)));
        } else {
            alNameValuePairs.add(new BasicNameValuePair("tag[3]", "legacy"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[3]",
                    (contribution_text_legacy)));
        }

        if (tag_working_life.equals("true")) {
            alNameValuePairs
                    .add(new BasicNameValuePair("tag[2]", "working_life"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[2]",
                    (contribution_text_working_life)));
        } else {
            alNameValuePairs
                    .add(new BasicNameValuePair("tag[2]", "working_life"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[2]",
                    (contribution_text_working_life)));
        }

        if (tag_hobbies.equals("true")) {
            alNameValuePairs.add(new BasicNameValuePair("tag[1]", "hobbies"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[1]",
                    (contribution_text_hobby)));
        } else {
            alNameValuePairs.add(new BasicNameValuePair("tag[1]", "hobbies"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[1]",
                    (contribution_text_hobby)));
        }

        // The token, the is_person_famous flag and relationship are sent as text exactly as given.
        // No value is checked here.
        alNameValuePairs
                .add(new BasicNameValuePair("security_token", security_token));
        alNameValuePairs.add(new BasicNameValuePair("is_person_famous",
                is_person_famous));
        alNameValuePairs
                .add(new BasicNameValuePair("relationship", relationship));

        // The profile picture is uploaded only if its path is non-empty and URLUtil.isValidUrl
        // rejects it. An image that is already an http or https address therefore sends no image
        // part and stays as it was.
        if (profilepath != null && !(profilepath.equals(""))
                && !(URLUtil.isValidUrl(profilepath))) {
            alNameValuePairsFile.add(new BasicNameValuePair("image",
                    profilepath));
        }

        // The cover picture follows the same rule and is sent as the cover_image file part.
        if (coverpath != null && !(coverpath.equals(""))
                && !(URLUtil.isValidUrl(coverpath))) {
            alNameValuePairsFile.add(new BasicNameValuePair("cover_image",
                    coverpath));
        }
        // Both lists go out in one multipart request. The result is the server's raw reply, or
        // null if sending or reading failed.
        String res = getSoapResponseByPostFile(
                "memorial/createMemorialMultipleLocation", alNameValuePairs,
                alNameValuePairsFile);
        return res;
    }

    // ----------- API Update Memorial ------------//

    public static String UpdateMemorial(String memorial_id, String user_id, String device_id, String first_name,
                                        String middle_name, String last_name,
                                        String birth_date, String death_date,
                                        String title, ArrayList<MemorialLocation> arrMemorialLocations, String tag_family,
                                        String tag_legacy, String tag_working_life,
                                        String tag_hobbies,
                                        String contribution_text_family,
                                        String contribution_text_working_life,
                                        String contribution_text_hobby,
                                        String contribution_text_legacy,
                                        ArrayList<String> arrVideo,
                                        String security_token,
                                        String relationship,
                                        String is_person_famous,
                                        ArrayList<String> arrAudio,
                                        ArrayList<String> arrImage, String profilepath, String coverpath,
                                        String status, String pub_pri,
                                        ArrayList<String> deletedImages,
                                        ArrayList<String> deletedAudio,
                                        ArrayList<String> deletedVideo,
                                        String[] media_id, String qr_code)
            throws ClientProtocolException, IOException {
        // Sends the CreateMemorial layout to memorial/updateMemorialMultipleLocation, plus
        // memorial_id, a loc_id for each location, a media_id for each tag slot, and three lists
        // of deleted media. media_id must hold at least four entries, because indexes 0 to 3 are
        // read unconditionally; a shorter array throws ArrayIndexOutOfBoundsException before
        // anything is sent.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();

        // Basic Info
        alNameValuePairs.add(new BasicNameValuePair("memorial_id", memorial_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("qr_code", qr_code));
        alNameValuePairs.add(new BasicNameValuePair("first_name", first_name));
        alNameValuePairs.add(new BasicNameValuePair("last_name", last_name));
        alNameValuePairs.add(new BasicNameValuePair("middle_name", middle_name));
        alNameValuePairs.add(new BasicNameValuePair("birth_date", birth_date));
        alNameValuePairs.add(new BasicNameValuePair("death_date", death_date));
        alNameValuePairs.add(new BasicNameValuePair("title", title));
        // loc_id[i] takes MemorialLocation.loc_id and shares index i with that location's address
        // and coordinates. The order of arrMemorialLocations therefore decides which id is paired
        // with which place.
        for (int i = 0; i < arrMemorialLocations.size(); i++) {
            MemorialLocation loc = arrMemorialLocations.get(i);
            alNameValuePairs.add(new BasicNameValuePair("loc_id[" + i + "]",
                    loc.loc_id));
            alNameValuePairs.add(new BasicNameValuePair("location[" + i + "]",
                    loc.address));
            alNameValuePairs.add(new BasicNameValuePair("latitude[" + i + "]",
                    String.valueOf(loc.lat)));
            alNameValuePairs.add(new BasicNameValuePair("longitude[" + i + "]",
                    String.valueOf(loc.lng)));
        }
        alNameValuePairs.add(new BasicNameValuePair("status", status));
        alNameValuePairs.add(new BasicNameValuePair("pub_pri", pub_pri));

        // To ck media type
        ArrayList<String> arrMedia_type = new ArrayList<String>();
        // Uses the same selection rule as CreateMemorial: only the exact text "true" counts, and
        // names are collected in the order family, legacy, working_life, hobbies.
        if (tag_family.equals("true")) {
            arrMedia_type.add("family");
        }
        if (tag_legacy.equals("true")) {
            arrMedia_type.add("legacy");
        }
        if (tag_working_life.equals("true")) {
            arrMedia_type.add("working_life");
        }
        if (tag_hobbies.equals("true")) {
            arrMedia_type.add("hobbies");
        }
        String[] media_type = arrMedia_type.toArray(new String[arrMedia_type.size()]);

        for (int i = 0; i < media_type.length; i++) {
            alNameValuePairs.add(new BasicNameValuePair("media_typre[" + i
                    + "]", media_type[i]));
        }

        // Same comma join as in CreateMemorial: ["v1","v2"] gives "v1,v2", and an empty list sends
        // video as "".
        String[] video = arrVideo.toArray(new String[arrVideo.size()]);
        String videoData = "";
        for (int i = 0; i < video.length; i++) {
            if (i == video.length - 1) {
                videoData = videoData + video[i];
            } else {
                videoData = videoData + video[i] + ",";
            }
        }
        alNameValuePairs.add(new BasicNameValuePair("video", videoData));

        // Media files to send
        ArrayList<NameValuePair> alNameValuePairsFile = new ArrayList<NameValuePair>();
        // Every non-empty audio or image path here is uploaded as a file part. The names are
        // media[i] and media_image[i], numbered as in CreateMemorial.
        String[] audio = arrAudio.toArray(new String[arrAudio.size()]);

        for (int i = 0; i < audio.length; i++) {
            alNameValuePairsFile.add(new BasicNameValuePair("media[" + i + "]",
                    audio[i]));
        }

        String[] image = arrImage.toArray(new String[arrImage.size()]);

        for (int i = 0; i < image.length; i++) {
            alNameValuePairsFile.add(new BasicNameValuePair("media_image[" + i
                    + "]", image[i]));
        }

        // Each media_id entry uses the same fixed index as its tag slot: family 0, hobbies 1,
        // working_life 2, legacy 3. So media_id[k] travels with tag[k] and contribution_text[k].
        // As in CreateMemorial, both branches add the same three pairs.
        if (tag_family.equals("true")) {
            alNameValuePairs.add(new BasicNameValuePair("tag[0]", "family"));
            alNameValuePairs.add(new BasicNameValuePair("media_id[0]",
                    media_id[0]));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[0]",
                    (contribution_text_family)));
        } else {
            alNameValuePairs.add(new BasicNameValuePair("tag[0]", "family"));
            alNameValuePairs.add(new BasicNameValuePair("media_id[0]",
                    media_id[0]));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[0]",
                    (contribution_text_family)));
        }

        if (tag_legacy.equals("true")) {
            alNameValuePairs.add(new BasicNameValuePair("tag[3]", "legacy"));
            alNameValuePairs.add(new BasicNameValuePair("media_id[3]",
                    media_id[3]));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[3]",
                    (contribution_text_legacy)));
        } else {
            alNameValuePairs.add(new BasicNameValuePair("tag[3]", "legacy"));
            alNameValuePairs.add(new BasicNameValuePair("media_id[3]",
                    media_id[3]));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[3]",
                    (contribution_text_legacy)));
        }

        if (tag_working_life.equals("true")) {
            alNameValuePairs
                    .add(new BasicNameValuePair("tag[2]", "working_life"));
            alNameValuePairs.add(new BasicNameValuePair("media_id[2]",
                    media_id[2]));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[2]",
                    (contribution_text_working_life)));
        } else {
            alNameValuePairs
                    .add(new BasicNameValuePair("tag[2]", "working_life"));
            alNameValuePairs.add(new BasicNameValuePair("media_id[2]",
                    media_id[2]));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[2]",
                    (contribution_text_working_life)));
        }

        if (tag_hobbies.equals("true")) {
            alNameValuePairs.add(new BasicNameValuePair("tag[1]", "hobbies"));
            alNameValuePairs.add(new BasicNameValuePair("media_id[1]",
                    media_id[1]));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[1]",
                    (contribution_text_hobby)));
        } else {
            alNameValuePairs.add(new BasicNameValuePair("tag[1]", "hobbies"));
            alNameValuePairs.add(new BasicNameValuePair("media_id[1]",
                    media_id[1]));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[1]",
                    (contribution_text_hobby)));
        }

        alNameValuePairs
                .add(new BasicNameValuePair("security_token", security_token));
        alNameValuePairs.add(new BasicNameValuePair("is_person_famous",
                is_person_famous));
        alNameValuePairs
                .add(new BasicNameValuePair("relationship", relationship));

        // Profile and cover pictures use the same upload rule as CreateMemorial: only non-empty
        // values that URLUtil.isValidUrl rejects are sent as files.
        if (profilepath != null && !(profilepath.equals(""))
                && !(URLUtil.isValidUrl(profilepath))) {
            alNameValuePairsFile.add(new BasicNameValuePair("image",
                    profilepath));
        }

        if (coverpath != null && !(coverpath.equals(""))
                && !(URLUtil.isValidUrl(coverpath))) {
            alNameValuePairsFile.add(new BasicNameValuePair("cover_image",
                    coverpath));
        }
        // Each deleted audio id becomes deletAudio[i]. For example, ids ["7","9"] give
        // deletAudio[0]=7 and deletAudio[1]=9. If the list is empty, a single deletAudio[0] with
        // an empty value is sent instead, so the key appears in every update request.
        String[] arrAudioDeleted = deletedAudio.toArray(new String[deletedAudio.size()]);

        for (int i = 0; i < arrAudioDeleted.length; i++) {
            alNameValuePairs.add(new BasicNameValuePair("deletAudio[" + i + "]",
                    arrAudioDeleted[i]));
        }
        if (arrAudioDeleted.length == 0) {
            alNameValuePairs.add(new BasicNameValuePair("deletAudio[" + 0 + "]", ""));
        }
        // Deleted image ids follow the same pattern under deleteImage[i]. An empty list still
        // sends deleteImage[0] with an empty value.
        String[] arrImageDeleted = deletedImages.toArray(new String[deletedImages.size()]);

        for (int i = 0; i < arrImageDeleted.length; i++) {
            alNameValuePairs.add(new BasicNameValuePair("deleteImage[" + i
                    + "]", arrImageDeleted[i]));
        }
        if (arrImageDeleted.length == 0) {
            alNameValuePairs.add(new BasicNameValuePair("deleteImage[" + 0 + "]", ""));
        }
        // Deleted video ids follow the same pattern under deletVideo[i]. An empty list still sends
        // deletVideo[0] with an empty value.
        String[] arrVideoDeleted = deletedVideo.toArray(new String[deletedVideo.size()]);

        for (int i = 0; i < arrVideoDeleted.length; i++) {
            alNameValuePairs.add(new BasicNameValuePair("deletVideo[" + i + "]",
                    arrVideoDeleted[i]));
        }
        if (arrVideoDeleted.length == 0) {
            alNameValuePairs.add(new BasicNameValuePair("deletVideo[" + 0 + "]", ""));
        }
        // All text fields, including the deletion keys, go in one multipart body together with any
        // new files.
        String res = getSoapResponseByPostFile(
                "memorial/updateMemorialMultipleLocation", alNameValuePairs,
                alNameValuePairsFile);
        return res;
    }

    // ----------- API Get Memorial Detail ------------//

    public static String apiGetMemorialDetail(String memorial_id, String sec_token, String user_id, String device_id)
            throws ClientProtocolException, IOException {
        // Posts user_id, device_id, the token and memorial_id as a form to
        // user/approvedContribution. The token goes under the key security_token, not sec_token.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token", sec_token));
        alNameValuePairs.add(new BasicNameValuePair("memorial_id", memorial_id));

        String res = getSoapResponseByPost("user/approvedContribution",
                alNameValuePairs);
        return res;
    }

    // ----------- API Forgot Password ------------//
    public static String apiForgotPassword(String email)
            throws ClientProtocolException, IOException {
        // Only the email is sent. The method returns the server's reply text, or null if the
        // request could not be completed.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("email", email));

        String res = getSoapResponseByPost("user/forgetPassword",
                alNameValuePairs);
        return res;

    }

    // ----------- API Search Memorial ------------//

    public static String apiSearchMemorial(String security_token,
                                           String user_id, String device_id, String searchType,
                                           String keyword, String latitude, String longitude,
                                           String total_record, String range_from)
            throws ClientProtocolException, IOException {

        // security_token and user_id are optional and are left out when null or empty. The other
        // search fields are always sent. user_id, the search fields, total_record, range_from and
        // the reply are also written through MemorialLog.writeToLog; the token and device_id are
        // not.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();

        if (security_token != null && !security_token.equals("")) {
            alNameValuePairs.add(new BasicNameValuePair("security_token",
                    security_token));
        }
        if (user_id != null && !user_id.equals("")) {
            alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
            MemorialLog.writeToLog("\nUser_Id : " + user_id);
        }
        alNameValuePairs.add(new BasicNameValuePair("SearchType", searchType));
        MemorialLog.writeToLog("\nSearchType : " + searchType);

        alNameValuePairs.add(new BasicNameValuePair("keyword", keyword));
        MemorialLog.writeToLog("\nKeyword : " + keyword);

        alNameValuePairs.add(new BasicNameValuePair("latitude", latitude));
        MemorialLog.writeToLog("\nlatitude : " + latitude);

        alNameValuePairs.add(new BasicNameValuePair("longitude", longitude));
        MemorialLog.writeToLog("\nlongitude : " + longitude);

        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));

        // total_record is left out only when it is null; an empty string is still sent.
        // apiGetAppUsers, by contrast, leaves it out when it equals "0".
        if (total_record != null) {
            alNameValuePairs.add(new BasicNameValuePair("total_record",
                    total_record));
            MemorialLog.writeToLog("\ntotal_record : " + total_record);
        }
        alNameValuePairs.add(new BasicNameValuePair("range_from", range_from));
        MemorialLog.writeToLog("\nrange_from : " + range_from);

        // The reply is logged only after the request returns. A failed request is therefore logged
        // with the text null.
        String res = getSoapResponseByPost("memorial/getMemoriallocation",
                alNameValuePairs);
        MemorialLog.writeToLog("\n\n\nSearchMemorial_Response : " + res);
        return res;
    }

    // ----------- API Get Single Memorial ------------//

    public static String apiGetSingleMemorial(String user_id, String device_id, String sec_token, String memorial_id, String qr_code)
            throws ClientProtocolException, IOException {
        // user_id, security_token, qr_code and memorial_id are each sent only if non-null and
        // non-empty, so the request carries just the identifiers the caller filled in. device_id
        // is always included.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();

        if (user_id != null && !user_id.equals("")) {
            alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        }
        if (sec_token != null && !sec_token.equals("")) {
            alNameValuePairs.add(new BasicNameValuePair("security_token",
                    sec_token));
        }
        if (qr_code != null && !qr_code.equals("")) {
            alNameValuePairs
                    .add(new BasicNameValuePair("qr_code", qr_code));
        }
        if (memorial_id != null && !memorial_id.equals("")) {
            alNameValuePairs.add(new BasicNameValuePair("memorial_id",
                    memorial_id));
        }
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        String res = getSoapResponseByPost("memorial/getMemorial",
                alNameValuePairs);
        return res;
    }

    // ---------------- API Request Join Memorial ----------------//
    public static String apiJoinMemorial(String user_id, String device_id, String sec_token, String memorial_id)
            throws ClientProtocolException, IOException {
        // The status is fixed at "0" and callers cannot set it. A different status is sent through
        // changeStatusofJoinReq.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();

        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token", sec_token));
        alNameValuePairs.add(new BasicNameValuePair("memorial_id", memorial_id));
        alNameValuePairs.add(new BasicNameValuePair("status", "0"));
        String res = getSoapResponseByPost("memorial/requestJoin",
                alNameValuePairs);
        return res;
    }

    // ---------------- API Contribute To Memorial ----------------//
    public static String apiContributeMemorial(String memorial_id,
                                               String user_id, String device_id, String tag_family,
                                               String tag_legacy,
                                               String tag_working_life, String tag_hobbies,
                                               String contribution_text_family,
                                               String contribution_text_working_life,
                                               String contribution_text_hobby,
                                               String contribution_text_legacy,
                                               ArrayList<String> arrVideo, String security_token,
                                               ArrayList<String> arrAudio, ArrayList<String> arrImage)
            throws ClientProtocolException, IOException {
        // Uses the CreateMemorial layout for tags, media_typre, video and media files, without
        // locations, profile or cover. The request goes to user/createContributionMultiple with
        // status fixed at "0". A null tag_* argument or list throws NullPointerException before
        // sending.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();

        // Basic Info
        alNameValuePairs.add(new BasicNameValuePair("memorial_id", memorial_id));
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        // To ck media type
        ArrayList<String> arrMedia_type = new ArrayList<String>();
        if (tag_family.equals("true")) {
            arrMedia_type.add("family");
        }
        if (tag_legacy.equals("true")) {
            arrMedia_type.add("legacy");
        }
        if (tag_working_life.equals("true")) {
            arrMedia_type.add("working_life");
        }
        if (tag_hobbies.equals("true")) {
            arrMedia_type.add("hobbies");
        }
        String[] media_type = arrMedia_type.toArray(new String[arrMedia_type.size()]);

        for (int i = 0; i < media_type.length; i++) {
            alNameValuePairs.add(new BasicNameValuePair("media_typre[" + i
                    + "]", (media_type[i])));
        }

        // Same join as the memorial methods, written with +=: ["x"] gives "x" and ["x","y"] gives
        // "x,y".
        String[] video = arrVideo.toArray(new String[arrVideo.size()]);
        String videoData = "";
        for (int i = 0; i < video.length; i++) {
            if (i == video.length - 1) {
                videoData += video[i];
            } else {
                videoData += video[i] + ",";
            }
        }
        alNameValuePairs.add(new BasicNameValuePair("video", videoData));

        // Media files to send
        ArrayList<NameValuePair> alNameValuePairsFile = new ArrayList<NameValuePair>();
        // Audio and image paths become media[i] and media_image[i] file parts. Empty entries are
        // skipped by the multipart helper and leave gaps in the numbering.
        String[] audio = arrAudio.toArray(new String[arrAudio.size()]);

        for (int i = 0; i < audio.length; i++) {
            alNameValuePairsFile.add(new BasicNameValuePair("media[" + i + "]",
                    audio[i]));
        }

        String[] image = arrImage.toArray(new String[arrImage.size()]);

        for (int i = 0; i < image.length; i++) {
            alNameValuePairsFile.add(new BasicNameValuePair("media_image[" + i
                    + "]", image[i]));
        }

        // The fixed slots are the same as in CreateMemorial: family 0, hobbies 1, working_life 2,
        // legacy 3. All four tag and contribution_text pairs are sent whatever the flag values
        // are.
        if (tag_family.equals("true")) {
            alNameValuePairs.add(new BasicNameValuePair("tag[0]", "family"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[0]",
                    (contribution_text_family)));
        } else {
            alNameValuePairs.add(new BasicNameValuePair("tag[0]", "family"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[0]",
                    (contribution_text_family)));
        }

        if (tag_legacy.equals("true")) {
            alNameValuePairs.add(new BasicNameValuePair("tag[3]", "legacy"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[3]",
                    (contribution_text_legacy)));
        } else {
            alNameValuePairs.add(new BasicNameValuePair("tag[3]", "legacy"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[3]",
                    (contribution_text_legacy)));
        }

        if (tag_working_life.equals("true")) {
            alNameValuePairs
                    .add(new BasicNameValuePair("tag[2]", "working_life"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[2]",
                    (contribution_text_working_life)));
        } else {
            alNameValuePairs
                    .add(new BasicNameValuePair("tag[2]", "working_life"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[2]",
                    (contribution_text_working_life)));
        }

        if (tag_hobbies.equals("true")) {
            alNameValuePairs.add(new BasicNameValuePair("tag[1]", "hobbies"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[1]",
                    (contribution_text_hobby)));
        } else {
            alNameValuePairs.add(new BasicNameValuePair("tag[1]", "hobbies"));
            alNameValuePairs.add(new BasicNameValuePair("contribution_text[1]",
                    (contribution_text_hobby)));
        }

        alNameValuePairs
                .add(new BasicNameValuePair("security_token", security_token));

        // The status is hard-coded to "0" and no argument changes it.
        alNameValuePairs.add(new BasicNameValuePair("status", "0"));

        String res = getSoapResponseByPostFile(
                "user/createContributionMultiple", alNameValuePairs,
                alNameValuePairsFile);

        return res;
    }

    // ---------------- API Get Contribution List ----------------//
    public static String apiContributionList(String user_id, String device_id, String sec_token, String total_record, String range_from)
            throws ClientProtocolException, IOException {
        // Paging values are sent as given, including when they are empty. This differs from
        // apiGetAppUsers, which leaves out a total_record of "0".
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token", sec_token));
        alNameValuePairs.add(new BasicNameValuePair("total_record", total_record));
        alNameValuePairs.add(new BasicNameValuePair("range_from", range_from));
        String res = getSoapResponseByPost("user/contributionRequest",
                alNameValuePairs);
        return res;
    }

    // ---------------- API Approved /Reject Contribution ----------------//
    public static String apiContributionChangeStatus(String user_id, String device_id, String sec_token, String status,
                                                     String memorial_id, String contribution_id)
            throws ClientProtocolException, IOException {
        // The status comes from the caller here, so this method can send any value the server
        // accepts for a contribution. The contribution is identified by memorial_id together with
        // contribution_id.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token", sec_token));
        alNameValuePairs.add(new BasicNameValuePair("status", status));
        alNameValuePairs.add(new BasicNameValuePair("memorial_id", memorial_id));
        alNameValuePairs.add(new BasicNameValuePair("contribution_id",
                contribution_id));
        String res = getSoapResponseByPost("user/approvedContributionRecord",
                alNameValuePairs);
        return res;
    }

    // ---------------- API Get User List ----------------//
    public static String apiGetAppUsers(String user_id, String device_id, String security_token,
                                        String name, String total_record, String range_from)
            throws ClientProtocolException, IOException {
        // total_record is left out when it is exactly "0": "0" omits it, while "20" or "00" sends
        // it. A null total_record throws NullPointerException at the equals call, before any
        // request is made. range_from is always sent.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("name", name));
        if (!total_record.equals("0")) {
            alNameValuePairs
                    .add(new BasicNameValuePair("total_record", total_record));
        }
        alNameValuePairs.add(new BasicNameValuePair("range_from", range_from));
        String res = getSoapResponseByPost("user/userlist", alNameValuePairs);
        return res;
    }

    // --------------------------- API Get FAQ Text ---------------------------//
    public static String apiGetHelpAndFaq() {
        // Uses the GET helper, so a failed request returns "" here rather than null.
        String res = getSoapResponseByGet("user/faq");
        return res;
    }

    // ---------------- API Update User Profile ----------------//
    public static String updateUser(String user_id, String device_id, String security_token,
                                    String first_name, String last_name, String user_image, String image_url,
                                    String middle_name, String telephone_no, String country, String login_type)
            throws ClientProtocolException, IOException {
        // Sends the update as multipart so that a new local picture can be uploaded as user_image,
        // while image_url travels as text. If user_image is null or empty, the helper adds no file
        // part and image_url is the only image field sent.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> alNameValuePairsFile = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("first_name", first_name));
        alNameValuePairs.add(new BasicNameValuePair("last_name", last_name));
        // A null image_url is sent as "", so the key is always present with a text value.
        alNameValuePairs.add(new BasicNameValuePair("image_url", image_url == null ? "" : image_url));
        alNameValuePairs.add(new BasicNameValuePair("middle_name", middle_name));
        alNameValuePairs.add(new BasicNameValuePair("telephone_no",
                telephone_no));
        alNameValuePairs.add(new BasicNameValuePair("country", country));
        alNameValuePairs.add(new BasicNameValuePair("login_type", login_type));
        alNameValuePairsFile.add(new BasicNameValuePair("user_image",
                user_image));

        String res = getSoapResponseByPostFile("user/userupdate",
                alNameValuePairs, alNameValuePairsFile);

        return res;
    }

    // ---------------- API get Join Request List -------------------//
    public static String getJoinRequests(String user_id, String device_id, String security_token, String range_from, String total_record)
            throws ClientProtocolException, IOException {
        // range_from and total_record are both Strings here and are sent unchanged. This differs
        // from apiGetOutgoingRequest, which takes ints.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("range_from", range_from));
        alNameValuePairs.add(new BasicNameValuePair("total_record",
                total_record));

        String res = getSoapResponseByPost("memorial/requestjoinlist",
                alNameValuePairs);
        return res;
    }

    // ---------------- API get User Details by User Id -------------------//
    public static String getUserDetail(String user_id, String device_id, String security_token, String requested_user_id)
            throws ClientProtocolException, IOException {
        // user_id and requested_user_id are sent as two separate fields, each exactly as given,
        // together with the token and device_id.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("requested_user_id",
                requested_user_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));

        String res = getSoapResponseByPost("user/getuserdetail", alNameValuePairs);
        return res;
    }

    // ---------------- API Change Status of Request To Join Memorial -------------------//
    public static String changeStatusofJoinReq(String user_id, String device_id,
                                               String security_token, String requested_user_id, String uid,
                                               String status, String memorial_id)
            throws ClientProtocolException, IOException {
        // The caller chooses the status here, unlike apiJoinMemorial, which always sends "0". The
        // request carries both requested_user_id and uid, along with memorial_id.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("requested_user_id",
                requested_user_id));
        alNameValuePairs.add(new BasicNameValuePair("uid", uid));
        alNameValuePairs.add(new BasicNameValuePair("status", status));
        alNameValuePairs.add(new BasicNameValuePair("memorial_id", memorial_id));

        String res = getSoapResponseByPost("memorial/requestJoinStatus",
                alNameValuePairs);

        return res;
    }

    // ---------------- API Logout -------------------//
    public static String apiLogout(String user_id, String security_token)
            throws ClientProtocolException, IOException {
        // Only user_id and the token are sent; this request has no device_id field.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));

        String res = getSoapResponseByPost("user/logout", alNameValuePairs);
        return res;
    }

    // ---------------- API Delete Memorial -------------------//
    public static String DeleteMemorial(String user_id, String device_id, String security_token, String memorial_id)
            throws ClientProtocolException, IOException {
        // Sends the four identifiers as a form to memorial/deletememorial. The method returns the
        // reply text, or null on failure.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("memorial_id", memorial_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));

        String res = getSoapResponseByPost("memorial/deletememorial",
                alNameValuePairs);

        return res;
    }

    // ---------------- API Delete User -------------------//
    public static String DeleteUser(String user_id, String device_id, String security_token)
            throws ClientProtocolException, IOException {
        // Sends user_id, token and device_id to user/deleteuser. No other confirmation field is
        // included.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));

        String res = getSoapResponseByPost("user/deleteuser",
                alNameValuePairs);

        return res;
    }

    // ---------------- API Set Notification Days -------------------//
    public static String notificationDays(String user_id, String device_id, String security_token, String days)
            throws ClientProtocolException, IOException {
        // days is passed as a String and sent unchanged, so any number formatting has to be done
        // by the caller.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("days", days));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));

        String res = getSoapResponseByPost("user/days", alNameValuePairs);

        return res;
    }

    // ---------------- API Get Outgoing Request -------------------//
    public static String apiGetOutgoingRequest(String user_id, String device_id, String security_token, int total_record, int range_from)
            throws ClientProtocolException, IOException {
        // The paging arguments are ints and are turned into text with String.valueOf: total_record
        // 10 and range_from 0 are sent as "10" and "0".
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("total_record", String
                .valueOf(total_record)));
        alNameValuePairs.add(new BasicNameValuePair("range_from", String
                .valueOf(range_from)));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));

        String res = getSoapResponseByPost("memorial/sendjoinlist",
                alNameValuePairs);

        return res;
    }

    // ---------------- API Get Single Join Request Data -------------------//

    public static String apiGetSingleRequestData(String user_id, String security_token, String memorial_id)
            throws ClientProtocolException, IOException {
        // String.valueOf is applied to a String, so a null memorial_id is sent as the four-letter
        // text null instead of failing. No device_id is sent.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("memorial_id", String
                .valueOf(memorial_id)));

        String res = getSoapResponseByPost("user/getjoin", alNameValuePairs);

        return res;
    }

    // ---------------- API View Community -------------------//

    public static String apiViewCommunity(String user_id, String device_id, String security_token, String memorial_id)
            throws ClientProtocolException, IOException {
        // A null memorial_id is likewise sent as the text null because of String.valueOf.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("memorial_id", String
                .valueOf(memorial_id)));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));

        String res = getSoapResponseByPost("user/viewcommunity",
                alNameValuePairs);

        return res;
    }

    // ---------------- API Advance Search List-------------------//

    public static String apiAdvanceSearch(String user_id, String device_id, String security_token, String last_name,
                                          String first_name, String middle_name, String birth_date, String death_date)
            throws ClientProtocolException, IOException {
        // All name and date fields are sent even when empty, and are posted to
        // memorial/getSingleMemorial.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();

        alNameValuePairs.add(new BasicNameValuePair("last_name", last_name));
        alNameValuePairs.add(new BasicNameValuePair("first_name", first_name));
        alNameValuePairs.add(new BasicNameValuePair("middle_name", middle_name));
        alNameValuePairs.add(new BasicNameValuePair("birth_date", birth_date));
        alNameValuePairs.add(new BasicNameValuePair("death_date", death_date));
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));

        String res = getSoapResponseByPost("memorial/getSingleMemorial",
                alNameValuePairs);

        return res;
    }

    // ---------------- API Post To Twitter -------------------//

    public static String apiPostToTwitter(String user_id, String device_id, String security_token, String memorial_id)
            throws ClientProtocolException, IOException {
        // Only identifiers are sent to memorial/shareWithTwitter. No tweet text is built here.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("memorial_id", memorial_id));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));

        String res = getSoapResponseByPost("memorial/shareWithTwitter",
                alNameValuePairs);
        return res;
    }

    // Search Memorial by Location
    public static String apiSearchByLocation(String security_token, String user_id, String device_id, String memorial_id,
                                             double latitude, double longitude) throws ClientProtocolException, IOException {
        // The double coordinates are turned into text with String.valueOf. For example, 51.5
        // becomes "51.5", while very small values use exponent form, so 0.0001 becomes "1.0E-4".
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("security_token",
                security_token));
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("memorial_id", memorial_id));
        alNameValuePairs.add(new BasicNameValuePair("latitude", String
                .valueOf(latitude)));
        alNameValuePairs.add(new BasicNameValuePair("longitude", String
                .valueOf(longitude)));
        alNameValuePairs.add(new BasicNameValuePair("device_id", device_id));

        String res = getSoapResponseByPost("memorial/searchByLocationNew",
                alNameValuePairs);
        return res;
    }

    // Validate QR Code
    public static String apiValidateQRCode(String qr_code) throws ClientProtocolException, IOException {
        // The code is the only field sent, and no user or device identifiers are included.
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("qr_code",
                qr_code));

        String res = getSoapResponseByPost("memorial/checkQrcode",
                alNameValuePairs);
        // String.valueOf lets a null result be logged as "null". The reply is logged at error
        // level every time, whether or not the request succeeded.
        Log.e("res", String.valueOf(res));
        return res;
    }

}
