// Called by the app after the page loads (the premium screen's WebView clients).
function show(id, text) {
  var element = document.getElementById(id);
  if (element) { element.textContent = text; element.hidden = !text; }
}
function setError(message) { show('error', message); }
function setPrice(price, salePrice) { show('price', price); show('salePrice', salePrice); }
function setPurchase(date, orderId) { show('date', date); show('order', orderId); show('pending', ''); }
function setPending(date, orderId) { show('date', date); show('order', orderId); show('purchased', ''); }
