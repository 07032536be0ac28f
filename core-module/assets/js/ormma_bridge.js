/*
 * Page side of the ORMMA bridge. window.ormmaview keeps what the native bridge (OrmmaBridge) sends
 * with fireChangeEvent, fireErrorEvent and fireShakeEvent, hands it to window.ormma, and forwards
 * the ad's commands to the native object ORMMABridge.
 */
(function () {
	if (window.ormmaview) {
		return;
	}
	var view = window.ormmaview = {
		properties: { state: 'loading' }
	};

	function bridge() {
		return window.ORMMABridge;
	}

	function json(value) {
		return JSON.stringify(value || {});
	}

	// native -> page
	view.fireChangeEvent = function (changes) {
		for (var key in changes) {
			view.properties[key] = changes[key];
		}
		if (window.ormma) {
			window.ormma._changed(changes);
		}
	};
	view.fireErrorEvent = function (message, action) {
		if (window.ormma) {
			window.ormma._fire('error', [message, action]);
		}
	};
	view.fireShakeEvent = function () {
		if (window.ormma) {
			window.ormma._fire('shake', []);
		}
	};

	// page -> native
	view.activate = function (event) { bridge().activate(event); };
	view.deactivate = function (event) { bridge().deactivate(event); };
	view.show = function () { bridge().show(); };
	view.hide = function () { bridge().hide(); };
	view.close = function () { bridge().close(); };
	view.resize = function (width, height) { bridge().resize(width, height); };
	view.expand = function (dimensions, url, properties) {
		bridge().expand(json(dimensions), url || null, json(properties));
	};
	view.open = function (url, back, forward, refresh) {
		bridge().open(url, !!back, !!forward, !!refresh);
	};
	view.openMap = function (poi, fullscreen) { bridge().openMap(poi, !!fullscreen); };
	view.makeCall = function (number) { bridge().makeCall(number); };
	view.sendMail = function (recipient, subject, body) { bridge().sendMail(recipient, subject, body); };
	view.sendSMS = function (recipient, body) { bridge().sendSMS(recipient, body); };
	view.createEvent = function (date, title, body) {
		bridge().createEvent(String(date instanceof Date ? date.getTime() : date), title, body);
	};
	view.playAudio = function (url, position, properties) {
		bridge().playAudio(url, json(position), json(properties));
	};
	view.playVideo = function (url, position, properties) {
		bridge().playVideo(url, json(position), json(properties));
	};
	view.showAlert = function (message) { bridge().showAlert(message); };
})();
