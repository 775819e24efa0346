/*
 * Shared static helpers that each perform one short, fixed sequence of steps: string concatenation
 * or StringBuilder appends, arithmetic scaling, layout inflation, and building OkHttp requests and
 * form bodies. The methods keep no state and do not call one another; each returns its result or,
 * for the void ones, acts only on the arguments it is given. Helpers that take a StringBuilder
 * append to the caller's own builder, so the caller sees the added text after the call.
 */
package com.android.tools.r8;

import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.service.AlcedoService;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.xmlpull.v1.XmlPullParser;

public abstract class GeneratedOutlineSupport {
    /**
     * Subtracts preScale before scaling and adds offset after, so value 5, preScale 1, scale 2 and
     * offset 3 give (5 - 1) * 2 + 3 = 11.
     */
    public static float outline0(float value, float preScale, float scale, float offset) {
        return (((value - preScale) * scale) + offset);
    }

    /**
     * A null service throws NullPointerException here; otherwise the returned Message is new and
     * not tied to the service.
     */
    public static Message outline1(AlcedoService instance) {
        Objects.requireNonNull(instance);
        return new Message();
    }

    public static String outline10(String prefix, long value) {
        return prefix + value;
    }

    public static String outline11(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    /**
     * A null value is appended as the text "null", so outline12("Received: ", null) gives
     * "Received: null" rather than throwing.
     */
    public static String outline12(String prefix, Object value) {
        return prefix + value;
    }

    public static String outline13(String first, String second) {
        return first + second;
    }

    public static String outline14(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Appends to the caller's builder itself, so the builder keeps both strings after the call
     * returns.
     */
    public static String outline15(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * getPositionDescription reports where the parser is now, so the text reflects the parser
     * position at the moment of the call.
     */
    public static String outline16(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * StringBuffer is the synchronized counterpart of StringBuilder; the caller can keep appending
     * to the returned buffer.
     */
    public static StringBuffer outline17(String text) {
        return new StringBuffer().append(text);
    }

    public static StringBuilder outline18(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * The builder is returned open, so outline19("n=", 7, ";") leaves "n=7;" for the caller to
     * extend.
     */
    public static StringBuilder outline19(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    /**
     * The inflater comes from parent's context, while root and attachToRoot decide attachment;
     * with attachToRoot false the view is returned unattached and root only supplies layout
     * parameters.
     */
    public static View outline2(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static StringBuilder outline20(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder outline21(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    /**
     * Builds a POST request with the form body and returns an unexecuted Call; nothing is sent
     * until the caller runs execute or enqueue on it.
     */
    public static Call outline22(String url, FormBody formBody, OkHttpClient client) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(formBody);
        return client.newCall(builder.build());
    }

    public static FormBody outline23(ArrayList list, String value, ArrayList names, ArrayList values) {
        list.add(value);
        return new FormBody(names, values);
    }

    public static FormBody outline24(ArrayList list, String value, ArrayList names, ArrayList values) {
        list.add(value);
        return new FormBody(names, values);
    }

    /**
     * Fields are added in argument order, so the body encodes name1 before name2, and a repeated
     * name is kept twice.
     */
    public static FormBody outline25(FormBody.Builder builder, String name1, String value1, String name2, String value2) {
        builder.add(name1, value1);
        builder.add(name2, value2);
        return builder.build();
    }

    public static OkHttpClient outline26(AlcedoService alcedoService, OkHttpClient.Builder builder, OkHttpClient.Builder clientBuilder) {
        builder.addInterceptor(alcedoService.httpLoggingInterceptor());
        return new OkHttpClient(clientBuilder);
    }

    /**
     * count is appended as decimal text before suffix, so 3 and " items" end the button text with
     * "3 items" after whatever builder already held.
     */
    public static void outline27(int count, StringBuilder builder, String suffix, Button button) {
        builder.append(String.valueOf(count));
        builder.append(suffix);
        button.setText(builder.toString());
    }

    /**
     * The fragment is appended through its toString, and the whole builder content is logged at
     * debug level under tag.
     */
    public static void outline28(StringBuilder builder, Fragment fragment, String tag) {
        builder.append(fragment);
        Log.d(tag, builder.toString());
    }

    /**
     * Returns nothing; the caller reads the four appended strings from its own builder afterwards.
     */
    public static void outline29(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    /**
     * capacity only sizes the initial buffer and longer output still grows it, so outline3(4,
     * "id", 12345) returns "id12345".
     */
    public static String outline3(int capacity, String prefix, int number) {
        return new StringBuilder(capacity).append(prefix).append(number).toString();
    }

    public static String outline5(MainApplication application, StringBuilder builder) {
        builder.append(String.valueOf(application.getCurrentAppLanguage()));
        return builder.toString();
    }

    public static String outline6(String prefix, int value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String outline7(String prefix, int value) {
        return prefix + value;
    }

    public static String outline8(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * For example outline9("size ", 3, "x", 4) returns "size 3x4".
     */
    public static String outline9(String prefix, int first, String separator, int second) {
        return prefix + first + separator + second;
    }
}
