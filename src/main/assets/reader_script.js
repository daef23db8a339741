// Reader script: lays a chapter out and reports back to the app. A chapter page talks to
// ChapterBridge; the reader's hidden measuring page talks to ReflowablePlayerView.
var reader = { vertical: true, spineIndex: 0, page: 1 };

function styleRule(id, css) {
  var style = document.getElementById(id);
  if (!style) {
    style = document.createElement('style');
    style.id = id;
    document.head.appendChild(style);
  }
  style.textContent = css;
}

function applyFontSize(sizeClass) {
  var sizes = { textSizeOne: 100, textSizeTwo: 115, textSizeThree: 130, textSizeFour: 145, textSizeFive: 160 };
  styleRule('reader-font', 'body { font-size: ' + (sizes[sizeClass] || 100) + '% !important; }');
  refreshPageInfo();
}

function applyTheme(theme) {
  var colors = { night: ['#222222', '#e6e6e6'], sepia: ['#FAF3E8', '#5b4636'] };
  var pair = colors[String(theme).toLowerCase()] || ['#ffffff', '#000000'];
  styleRule('reader-theme', 'html, body { background: ' + pair[0] + ' !important; color: ' + pair[1] + ' !important; }');
}

function applyAlignment(value) {
  var align = { leftAlign: 'left', rightAlign: 'right', centerAlign: 'center' }[value] || value;
  styleRule('reader-align', align ? 'body * { text-align: ' + align + ' !important; }' : '');
  refreshPageInfo();
}

function applyMargin(margin) {
  styleRule('reader-margin', 'body { margin: 0 ' + (parseInt(margin, 10) || 0) + 'px !important; }');
  layout();
}

function applyLineSpacing(space) {
  styleRule('reader-spacing', 'body * { line-height: ' + space + ' !important; }');
  refreshPageInfo();
}

function applyMode(mode) {
  document.body.setAttribute('data-mode', mode);
  refreshPageInfo();
}

function applyModeResponse(folioId, sameChapter) {
  refreshPageInfo();
}

function setHighlightColor(color) {
  styleRule('reader-highlight', '::selection { background: ' + color + '; }');
}

// horizontal: columns one viewport wide; vertical: the page scrolls
function layout() {
  if (!reader.vertical) {
    styleRule('reader-layout', 'html { height: ' + window.innerHeight + 'px; overflow: hidden; }' +
      ' body { height: ' + window.innerHeight + 'px; column-width: ' + window.innerWidth + 'px; column-gap: 0; }');
  }
}

function pageCount() {
  return reader.vertical
    ? Math.max(1, Math.ceil(document.body.scrollHeight / window.innerHeight))
    : Math.max(1, Math.round(document.body.scrollWidth / window.innerWidth));
}

function refreshPageInfo() {
  if (window.ChapterBridge) {
    reader.page = Math.min(reader.page, pageCount());
    ChapterBridge.onPageInfo(reader.page, pageCount(), window.innerHeight);
    reportCfis();
  }
}

function goToPage(page) {
  reader.page = page;
  if (reader.vertical) {
    window.scrollTo(0, (page - 1) * window.innerHeight);
  } else {
    document.documentElement.scrollLeft = (page - 1) * window.innerWidth;
    document.body.scrollLeft = (page - 1) * window.innerWidth;
  }
  reportCfis();
}

function scrollToOffset(offset) {
  window.scrollTo(0, offset);
}

function navigateToFolio(folio) {
  var element = document.getElementById(String(folio).split('_')[0]);
  if (element) {
    element.scrollIntoView();
  }
}

// EPUB CFI of an element: even steps for element children, from the spine item's document
function cfiOf(element) {
  var steps = [];
  for (var node = element; node && node !== document.documentElement; node = node.parentElement) {
    steps.unshift('/' + 2 * (Array.prototype.indexOf.call(node.parentElement.children, node) + 1));
  }
  return 'epubcfi(/6/' + 2 * (reader.spineIndex + 1) + '!/4' + steps.slice(1).join('') + ')';
}

function reportCfis() {
  var cfis = [];
  var all = document.body.getElementsByTagName('*');
  for (var i = 0; i < all.length; i++) {
    var box = all[i].getBoundingClientRect();
    if (all[i].children.length === 0 && box.bottom > 0 && box.top < window.innerHeight && box.right > 0 && box.left < window.innerWidth) {
      cfis.push(cfiOf(all[i]));
    }
  }
  ChapterBridge.onCfis(JSON.stringify(cfis));
}

function initChapter(vertical, spineIndex, fontSize, theme, alignment, margin) {
  reader.vertical = vertical;
  reader.spineIndex = spineIndex;
  applyTheme(theme);
  applyMargin(margin);
  applyAlignment(alignment);
  applyFontSize(fontSize);
  window.onscroll = function () {
    reader.page = Math.floor(window.scrollY / window.innerHeight) + 1;
    ChapterBridge.onScroll(window.scrollY);
  };
}

// measuring side (the reader's hidden WebView)
function startParsing() {
  ReflowablePlayerView.onDocLoaded();
}

function setFontSizeonDummyWebview(sizeClass) {
  applyFontSize(sizeClass);
}

function initHorizontalDirectionUpdate(portrait, landscape, dualPage, isCover, margin) {
  reader.vertical = false;
  applyMargin(margin);
  ReflowablePlayerView.loadNextChapter(String(document.body.scrollWidth));
}
