// Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils): sets the @ContentView layout, fills @ViewInject fields, binds @OnClick methods.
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

	/** Calls setContentView with the class's @ContentView layout, then injects views and clicks. */
	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		injectObject(activity, activity, null);
	}

	/** Injects views and clicks of handler (e.g. a fragment) from the views under root. */
	public static void inject(Object handler, View root) {
		injectObject(handler, null, root);
	}

	private static void injectObject(Object handler, Activity activity, View root) {
		for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = find(activity, root, inject.value(), inject.parentId());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				int[] ids = onClick.value();
				int[] parentIds = onClick.parentId();
				for (int i = 0; i < ids.length; i++) {
					int parentId = parentIds.length == 0 ? 0 : parentIds[Math.min(i, parentIds.length - 1)];
					View view = find(activity, root, ids[i], parentId);
					if (view != null) {
						view.setOnClickListener(new MethodClickListener(handler, method));
					}
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	private static View find(Activity activity, View root, int id, int parentId) {
		if (parentId != 0) {
			View parent = activity != null ? activity.findViewById(parentId) : root.findViewById(parentId);
			return parent == null ? null : parent.findViewById(id);
		}
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static class MethodClickListener implements View.OnClickListener {
		private final Object handler;
		private final Method method;

		MethodClickListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(handler, v);
			} catch (InvocationTargetException e) {
				// Rethrow what the click method threw, so crashes stay visible.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
