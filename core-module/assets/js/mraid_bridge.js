/*
 * Page side of the MRAID bridge. window.mraidview keeps what the native bridge
 * (MraidBridgeController) sends with fireChangeEvent and fireErrorEvent, hands it to window.mraid,
 * and forwards the ad's commands to the native object MRAIDBridge.
 */
(function () {
	if (window.mraidview) {
		return;
	}
	var view = window.mraidview = {
		properties: { state: 'loading', viewable: false }
	};

	function bridge() {
		return window.MRAIDBridge;
	}

	function json(value) {
		return JSON.stringify(value || {});
	}

	// native -> page
	view.fireChangeEvent = function (changes) {
		var old = {};
		for (var key in changes) {
			old[key] = view.properties[key];
			view.properties[key] = changes[key];
		}
		if (window.mraid) {
			window.mraid._changed(changes, old);
		}
	};
	view.fireErrorEvent = function (message, action) {
		if (window.mraid) {
			window.mraid._fire('error', [message, action]);
		}
	};

	// page -> native
	view.activate = function (event) { bridge().activate(event); };
	view.close = function () { bridge().close(); };
	view.expand = function (properties) { bridge().expand(json(properties)); };
	view.resize = function (properties) { bridge().resize(json(properties)); };
	view.open = function (url) { bridge().open(url); };
	view.setOrientationProperty = function (properties) { bridge().setOrientationProperty(json(properties)); };
	view.playVideo = function (url) { bridge().playVideo(url); };
	view.storePicture = function (url) { bridge().storePicture(url); };
	view.createCalendarEvent = function (event) { bridge().createCalendarEvent(json(event)); };
})();
