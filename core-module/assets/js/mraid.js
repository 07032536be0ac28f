/*
 * The MRAID 2.0 API a creative calls: window.mraid, on top of window.mraidview (mraid_bridge.js).
 * The native bridge calls mraidview.loadingCompleted() once the page has loaded, which makes the
 * ad ready.
 */
(function () {
	if (window.mraid || !window.mraidview) {
		return;
	}
	var view = window.mraidview;
	var props = view.properties;
	var listeners = {};
	var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
	var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };
	var resizeProperties = null;
	var mraid = window.mraid = {};

	function copy(from, to) {
		for (var key in from) to[key] = from[key];
		return to;
	}

	mraid._fire = function (event, args) {
		var list = (listeners[event] || []).slice();
		for (var i = 0; i < list.length; i++) {
			list[i].apply(null, args);
		}
	};

	mraid._changed = function (c, old) {
		if ('state' in c && c.state != old.state) mraid._fire('stateChange', [c.state]);
		if ('viewable' in c && c.viewable != old.viewable) mraid._fire('viewableChange', [c.viewable]);
		if ('currentPosition' in c) mraid._fire('sizeChange', [c.currentPosition.width, c.currentPosition.height]);
	};

	view.loadingCompleted = function () {
		if (props.state != 'loading') return;
		props.state = 'default';
		view.activate('loadingCompleted');
		mraid._fire('ready', []);
	};

	mraid.addEventListener = function (event, listener) {
		(listeners[event] || (listeners[event] = [])).push(listener);
	};
	mraid.removeEventListener = function (event, listener) {
		var list = listeners[event] || [];
		for (var i = list.length - 1; i >= 0; i--) {
			if (!listener || list[i] === listener) list.splice(i, 1);
		}
	};

	mraid.getVersion = function () { return '2.0'; };
	mraid.getState = function () { return props.state; };
	mraid.getPlacementType = function () { return props.placementType; };
	mraid.isViewable = function () { return !!props.viewable; };
	mraid.getCurrentPosition = function () { return props.currentPosition; };
	mraid.getDefaultPosition = function () { return props.defaultPosition; };
	mraid.getMaxSize = function () { return props.maxSize; };
	mraid.getScreenSize = function () { return props.screenSize; };
	mraid.getSize = function () {
		var p = props.currentPosition || {};
		return { width: p.width, height: p.height };
	};
	mraid.supports = function (feature) { return !!(props.supports || {})[feature]; };

	mraid.getExpandProperties = function () { return copy(expandProperties, {}); };
	mraid.setExpandProperties = function (p) {
		copy(p, expandProperties);
		expandProperties.isModal = true;
	};
	mraid.useCustomClose = function (flag) { expandProperties.useCustomClose = !!flag; };
	mraid.getResizeProperties = function () { return resizeProperties && copy(resizeProperties, {}); };
	mraid.setResizeProperties = function (p) { resizeProperties = copy(p, {}); };
	mraid.getOrientationProperties = function () { return copy(orientationProperties, {}); };
	mraid.setOrientationProperties = function (p) {
		copy(p, orientationProperties);
		view.setOrientationProperty(orientationProperties);
	};

	mraid.open = function (url) { view.open(url); };
	mraid.close = function () { view.close(); };
	mraid.expand = function (url) { view.expand(copy(expandProperties, { url: url })); };
	mraid.resize = function () {
		if (!resizeProperties) {
			mraid._fire('error', ['resize properties are not set', 'resize']);
			return;
		}
		view.resize(resizeProperties);
	};
	mraid.playVideo = function (url) { view.playVideo(url); };
	mraid.storePicture = function (url) { view.storePicture(url); };
	mraid.createCalendarEvent = function (params) {
		var event = copy(params, {});
		if (event.start) event.start = new Date(event.start).getTime();
		if (event.end) event.end = new Date(event.end).getTime();
		view.createCalendarEvent(event);
	};
})();
