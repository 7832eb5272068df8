/*
 * Stand-in for xUtils 2's ViewUtils (not served here): @ContentView sets the activity's layout,
 * @ViewInject fills fields with the views of those ids (left null when absent) and @OnClick
 * methods become the click listeners of their views.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        ContentView content = activity.getClass().getAnnotation(ContentView.class);
        if (content != null) {
            activity.setContentView(content.value());
        }
        bind(activity, activity.getWindow().getDecorView());
    }

    public static void inject(View view) {
        bind(view, view);
    }

    public static void inject(Object handler, View root) {
        bind(handler, root);
    }

    private static void bind(final Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    if (view == null) {
                        continue;
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A handler method with no parameters is accepted here and invoked
                                // without the view; xUtils passes the clicked View to the handler
                                // method, so it expects that parameter.
                                if (method.getParameterTypes().length == 0) {
                                    method.invoke(handler);
                                } else {
                                    method.invoke(handler, v);
                                }
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                if (cause instanceof RuntimeException) {
                                    throw (RuntimeException) cause;
                                }
                                throw new IllegalStateException(cause);
                            }
                        }
                    });
                }
            }
        }
    }
}
