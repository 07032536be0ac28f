/*
 * The ORMMA API a creative calls: window.ormma, on top of window.ormmaview (ormma_bridge.js).
 * Listeners of the device events switch the native monitors on and off; the native bridge calls
 * ormma.loadingCompleted() once the page has loaded, which makes the ad ready.
 */
(function () {
	if (window.ormma || !window.ormmaview) {
		return;
	}
	var view = window.ormmaview;
	var props = view.properties;
	var listeners = {};
	var nativeEvents = { networkChange: 1, orientationChange: 1, headingChange: 1, tiltChange: 1,
		shake: 1, locationChange: 1 };
	var expandProperties = { useBackground: false, backgroundColor: '#ffffff', backgroundOpacity: 1.0,
		isModal: true, lockOrientation: false, useCustomClose: false };
	var ormma = window.ormma = {};

	ormma._fire = function (event, args) {
		var list = (listeners[event] || []).slice();
		for (var i = 0; i < list.length; i++) {
			list[i].apply(null, args);
		}
	};

	ormma._changed = function (c) {
		if ('state' in c) ormma._fire('stateChange', [c.state]);
		if ('network' in c) ormma._fire('networkChange', [c.network !== 'offline', c.network]);
		if ('orientation' in c) ormma._fire('orientationChange', [c.orientation]);
		if ('heading' in c) ormma._fire('headingChange', [c.heading]);
		if ('tilt' in c) ormma._fire('tiltChange', [c.tilt.x, c.tilt.y, c.tilt.z]);
		if ('location' in c) ormma._fire('locationChange', [c.location.lat, c.location.lon, c.location.acc]);
		if ('size' in c) ormma._fire('sizeChange', [c.size.width, c.size.height]);
		if ('screenSize' in c) ormma._fire('screenChange', [c.screenSize.width, c.screenSize.height]);
		if ('keyboardState' in c) ormma._fire('keyboardChange', [c.keyboardState]);
	};

	ormma.addEventListener = function (event, listener) {
		var list = listeners[event] || (listeners[event] = []);
		list.push(listener);
		if (list.length == 1 && nativeEvents[event]) view.activate(event);
	};
	ormma.removeEventListener = function (event, listener) {
		var list = listeners[event] || [];
		for (var i = list.length - 1; i >= 0; i--) {
			if (!listener || list[i] === listener) list.splice(i, 1);
		}
		if (list.length == 0 && nativeEvents[event]) view.deactivate(event);
	};

	ormma.getState = function () { return props.state; };
	ormma.getSize = function () { return props.size; };
	ormma.getMaxSize = function () { return props.maxSize; };
	ormma.getScreenSize = function () { return props.screenSize; };
	ormma.getDefaultPosition = function () { return props.defaultPosition; };
	ormma.getOrientation = function () { return props.orientation; };
	ormma.getNetwork = function () { return props.network; };
	ormma.getHeading = function () { return props.heading; };
	ormma.getTilt = function () { return props.tilt; };
	ormma.getLocation = function () { return props.location; };
	ormma.getKeyboardState = function () { return props.keyboardState; };
	ormma.supports = function (feature) { return (props.supports || []).indexOf(feature) >= 0; };
	ormma.getExpandProperties = function () { return expandProperties; };
	ormma.setExpandProperties = function (p) {
		for (var key in p) expandProperties[key] = p[key];
	};

	ormma.show = function () { view.show(); };
	ormma.hide = function () { view.hide(); };
	ormma.close = function () { view.close(); };
	ormma.resize = function (width, height) { view.resize(width, height); };
	ormma.expand = function (dimensions, url) { view.expand(dimensions, url, expandProperties); };
	ormma.open = function (url, controls) {
		controls = controls || [];
		view.open(url, controls.indexOf('back') >= 0, controls.indexOf('forward') >= 0,
			controls.indexOf('refresh') >= 0);
	};
	ormma.openMap = function (poi, fullscreen) { view.openMap(poi, fullscreen); };
	ormma.makeCall = function (number) { view.makeCall(number); };
	ormma.sendMail = function (recipient, subject, body) { view.sendMail(recipient, subject, body); };
	ormma.sendSMS = function (recipient, body) { view.sendSMS(recipient, body); };
	ormma.createEvent = function (date, title, body) { view.createEvent(date, title, body); };
	ormma.playAudio = function (url, properties) {
		view.playAudio(url, (properties || {}).position, properties);
	};
	ormma.playVideo = function (url, properties) {
		view.playVideo(url, (properties || {}).position, properties);
	};
	ormma.showAlert = function (message) { view.showAlert(message); };

	ormma.loadingCompleted = function () {
		if (props.state != 'loading') return;
		props.state = 'default';
		view.activate('loadingCompleted');
		ormma._fire('ready', []);
		if (typeof window.ORMMAReady == 'function') window.ORMMAReady();
	};
})();
