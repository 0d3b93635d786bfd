/*
 * Defines, as string constants in one interface, the names of look-and-feel settings: three bare
 * method names for fonts, then dotted keys of the form Component.property grouped by widget, and
 * at the end the custom MiniFrame, ViewPanel and General keys. The interface has no methods and no
 * state. Code reaches the names either by implementing the interface or by qualifying them with
 * its name, and whatever table or object they index lies outside this file. Every field is a
 * compile-time String constant, so its value is copied into each class that reads it when that
 * class is compiled, and changing a value means recompiling every user.
 */
package com.bea.workshop.netui.ui.swing.util;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers below add nothing. An implementing class can use each name unqualified. A field of the
 * same name declared in that class hides the constant here, so such a clash silently picks the
 * class's own value.
 */
public interface LookAndFeelConstants {
    // LF implementation-specific Font methods
    public static final String GET_MENU_TEXT_FONT = "getMenuTextFont";
    /**
     * This value and the two around it carry no dot, unlike every other value in this interface.
     * They therefore cannot equal any of the Component.property keys below, and code must treat
     * them as method names rather than as entries of the same kind as the dotted keys.
     */
    public static final String GET_CONTROL_ROLLOVER_TEXT_FONT = "getControlRolloverTextFont";
    public static final String GET_CONTROL_TEXT_FONT = "getControlTextFont";

    // Button
    public static final String BUTTON_BACKGROUND = "Button.background";
    /**
     * From here on each value starts with a component prefix and a dot. A group's entries share
     * that prefix, so two keys with the same suffix under different prefixes, such as
     * Button.border and ToggleButton.border, are separate entries, and setting one never changes
     * the other through these names.
     */
    public static final String BUTTON_BORDER = "Button.border";
    /**
     * Matching between constants and values is by exact string, so a key spelled with a different
     * case or a missing letter names a different, unrelated entry rather than failing.
     */
    public static final String BUTTON_DISABLED_BACKGROUND = "Button.disabledBackground";
    public static final String BUTTON_DISABLED_BORDER = "Button.disabledBorder";
    public static final String BUTTON_DISABLED_FOREGROUND = "Button.disabledForeground";
    public static final String BUTTON_FOCUS = "Button.focus";
    /**
     * The constant name and value agree here. In some later groups the name drops part of the
     * value, so search by the value string when tracing where a key is used.
     */
    public static final String BUTTON_FOCUS_INPUT_MAP = "Button.focusInputMap";
    public static final String BUTTON_FONT = "Button.font";
    public static final String BUTTON_FOREGROUND = "Button.foreground";
    public static final String BUTTON_ROLLOVER_BACKGROUND = "Button.rolloverBackground";
    public static final String BUTTON_ROLLOVER_FONT = "Button.rolloverFont";
    public static final String BUTTON_ROLLOVER_FOREGROUND = "Button.rolloverForeground";
    /**
     * The select pair is separate from the rollover and disabled pairs above it, so each visual
     * state of a button has its own foreground and background key.
     */
    public static final String BUTTON_SELECT_BACKGROUND = "Button.selectBackground";
    public static final String BUTTON_SELECT_FOREGROUND = "Button.selectForeground";

    // CheckBox
    public static final String CHECK_BOX_BACKGROUND = "CheckBox.background";
    public static final String CHECK_BOX_FOREGROUND = "CheckBox.foreground";
    /**
     * The constant name shortens the value: CHECK_BOX_FOCUS_MAP holds "CheckBox.focusInputMap". A
     * text search for "FOCUS_INPUT_MAP" finds the RadioButton and Button entries but misses this
     * one.
     */
    public static final String CHECK_BOX_FOCUS_MAP = "CheckBox.focusInputMap";
    public static final String CHECK_BOX_FONT = "CheckBox.font";
    /**
     * CheckBox and RadioButton define the same five suffixes: background, foreground,
     * focusInputMap, font and icon. A property added to one of them can be mirrored on the other
     * by changing only the prefix.
     */
    public static final String CHECK_BOX_ICON = "CheckBox.icon";

    // ComboBox
    public static final String COMBO_BOX_ANCESTOR_MAP = "ComboBox.ancestorInputMap";
    public static final String COMBO_BOX_BACKGROUND = "ComboBox.background";
    public static final String COMBO_BOX_DISABLED_BACKGROUND = "ComboBox.disabledBackground";
    public static final String COMBO_BOX_DISABLED_FOREGROUND = "ComboBox.disabledForeground";
    public static final String COMBO_BOX_FONT = "ComboBox.font";
    public static final String COMBO_BOX_FOREGROUND = "ComboBox.foreground";
    public static final String COMBO_BOX_LIST_BACKGROUND = "ComboBox.listBackground";
    public static final String COMBO_BOX_LIST_FOREGROUND = "ComboBox.listForeground";
    /**
     * nonselectedBackground, selectedBackground and selectionBackground are three distinct
     * ComboBox keys that differ only in spelling. Picking the wrong constant reads or writes a
     * different entry, and the compiler cannot catch it.
     */
    public static final String COMBO_BOX_NONSELECTED_BACKGROUND = "ComboBox.nonselectedBackground";
    public static final String COMBO_BOX_ROLLOVER_BACKGROUND = "ComboBox.rolloverBackground";
    public static final String COMBO_BOX_ROLLOVER_TEXT_COLOR = "ComboBox.rolloverTextColor";
    public static final String COMBO_BOX_SELECTED_BACKGROUND = "ComboBox.selectedBackground";
    public static final String COMBO_BOX_SELECTED_FOREGROUND = "ComboBox.selectedForeground";
    public static final String COMBO_BOX_SELECTION_BACKGROUND = "ComboBox.selectionBackground";
    /**
     * ComboBox.text is separate from ComboBox.foreground above, so the two can hold different
     * values.
     */
    public static final String COMBO_BOX_TEXT = "ComboBox.text";

    // FileChooser
    public static final String FILE_CHOOSER_ANCESTOR_MAP = "FileChooser.ancestorInputMap";
    /**
     * The FileChooser group mixes accessible names, tooltip texts, icons, header texts, label
     * texts and mnemonics. Most controls here come as a set of related keys that differ only in
     * their suffix.
     */
    public static final String FILE_CHOOSER_DETAILS_BUTTON_ACCESSIBLE_NAME = "FileChooser.detailsViewButtonAccessibleName";
    public static final String FILE_CHOOSER_DETAILS_BUTTON_TOOL_TIP_TEXT = "FileChooser.detailsViewButtonToolTipText";
    public static final String FILE_CHOOSER_DETAILS_VIEW_ICON = "FileChooser.detailsViewIcon";
    public static final String FILE_CHOOSER_FILE_ATTR_HEADER_TEXT = "FileChooser.fileAttrHeaderText";
    /**
     * The header-text keys for attributes, date, name, size and type are each independent, so a
     * column title can be changed without touching its neighbours.
     */
    public static final String FILE_CHOOSER_FILE_DATE_HEADER_TEXT = "FileChooser.fileDateHeaderText";
    public static final String FILE_CHOOSER_FILE_NAME_HEADER_TEXT = "FileChooser.fileNameHeaderText";
    public static final String FILE_CHOOSER_FILE_SIZE_HEADER_TEXT = "FileChooser.fileSizeHeaderText";
    public static final String FILE_CHOOSER_FILE_TYPE_HEADER_TEXT = "FileChooser.fileTypeHeaderText";
    /**
     * Each mnemonic key here, such as fileNameLabelMnemonic, pairs with a label-text key built
     * from the same stem, such as fileNameLabelText. Changing one without the other can leave a
     * label and its mnemonic out of step.
     */
    public static final String FILE_CHOOSER_FILE_NAME_LABEL_MNEMONIC = "FileChooser.fileNameLabelMnemonic";
    public static final String FILE_CHOOSER_FILE_NAME_LABEL_TEXT = "FileChooser.fileNameLabelText";
    /**
     * The constant name leaves out "LABEL", but the value is
     * "FileChooser.filesOfTypeLabelMnemonic", matching the stem of
     * FILE_CHOOSER_FILES_OF_TYPE_LABEL_TEXT below.
     */
    public static final String FILE_CHOOSER_FILES_OF_TYPE_MNEMONIC = "FileChooser.filesOfTypeLabelMnemonic";
    public static final String FILE_CHOOSER_FILES_OF_TYPE_LABEL_TEXT = "FileChooser.filesOfTypeLabelText";
    public static final String FILE_CHOOSER_HOME_FOLDER_ACCESSIBLE_NAME = "FileChooser.homeFolderAccessibleName";
    public static final String FILE_CHOOSER_HOME_FOLDER_ICON = "FileChooser.homeFolderIcon";
    /**
     * The constant must be referenced by its exact spelling,
     * FILE_CHOOOSER_HOME_FOLDER_TOOL_TIP_TEXT. Its value still uses the same "FileChooser." prefix
     * as the neighbouring home-folder keys.
     */
    public static final String FILE_CHOOOSER_HOME_FOLDER_TOOL_TIP_TEXT = "FileChooser.homeFolderToolTipText";
    public static final String FILE_CHOOSER_LIST_VIEW_BUTTON_ACCESSIBLE_NAME = "FileChooser.listViewButtonAccessibleName";
    public static final String FILE_CHOOSER_LIST_VIEW_BUTTON_TOOL_TIP_TEXT = "FileChooser.listViewButtonToolTipText";
    public static final String FILE_CHOOSER_LIST_VIEW_ICON = "FileChooser.listViewIcon";
    public static final String FILE_CHOOSER_LOOK_IN_LABEL_MNEMONIC = "FileChooser.lookInLabelMnemonic";
    public static final String FILE_CHOOSER_LOOK_IN_LABEL_TEXT = "FileChooser.lookInLabelText";
    /**
     * The new-folder, up-folder and home-folder buttons each have an accessible name, an icon and
     * a tooltip key. The list-view and details-view buttons add the same three kinds of key under
     * their own stems.
     */
    public static final String FILE_CHOOSER_NEW_FOLDER_ACCESSIBLE_NAME = "FileChooser.newFolderAccessibleName";
    public static final String FILE_CHOOSER_NEW_FOLDER_ICON = "FileChooser.newFolderIcon";
    public static final String FILE_CHOOSER_NEW_FOLDER_TOOL_TIP_TEXT = "FileChooser.newFolderToolTipText";
    public static final String FILE_CHOOSER_UP_FOLDER_ACCESSIBLE_NAME = "FileChooser.upFolderAccessibleName";
    public static final String FILE_CHOOSER_UP_FOLDER_ICON = "FileChooser.upFolderIcon";
    public static final String FILE_CHOOSER_UP_FOLDER_TOOL_TIP_TEXT = "FileChooser.upFolderToolTipText";
    public static final String FILE_CHOOSER_SAVE_IN_LABEL_TEXT = "FileChooser.saveInLabelText";
    /**
     * The action label keys all end in ActionLabelText, except the view-menu key at the end of the
     * group, whose value is "FileChooser.viewMenuLabelText" even though its constant name ends in
     * ACTION_TEXT.
     */
    public static final String FILE_CHOOSER_DETAILS_VIEW_ACTION_TEXT = "FileChooser.detailsViewActionLabelText";
    public static final String FILE_CHOOSER_LIST_VIEW_ACTION_TEXT = "FileChooser.listViewActionLabelText";
    public static final String FILE_CHOOSER_NEW_FOLDER_ACTION_TEXT = "FileChooser.newFolderActionLabelText";
    public static final String FILE_CHOOSER_REFRESH_ACTION_TEXT = "FileChooser.refreshActionLabelText";
    public static final String FILE_CHOOSER_VIEW_MENU_ACTION_TEXT = "FileChooser.viewMenuLabelText";

    // List
    public static final String LIST_CELL_RENDERER = "List.cellRenderer";

    // Menu
    public static final String MENU_ACCELERATOR_FONT = "Menu.acceleratorFont";
    /**
     * Menu and MenuItem both define acceleratorFont, acceleratorForeground and
     * acceleratorSelectionForeground. The prefixes keep each pair apart, so the menu title and the
     * items inside it can take different values.
     */
    public static final String MENU_ACCELERATOR_FOREGROUND = "Menu.acceleratorForeground";
    public static final String MENU_ACCELERATOR_SELECTION_FOREGROUND = "Menu.acceleratorSelectionForeground";
    public static final String MENU_ARROW_ICON = "Menu.arrowIcon";
    public static final String MENU_BACKGROUND = "Menu.background";
    public static final String MENU_BORDER = "Menu.border";
    public static final String MENU_BORDER_COLOR = "Menu.borderColor";
    public static final String MENU_BORDER_PAINTED = "Menu.borderPainted";
    public static final String MENU_CHECK_ICON = "Menu.checkIcon";
    public static final String MENU_DISABLED_FOREGROUND = "Menu.disabledForeground";
    public static final String MENU_FONT = "Menu.font";
    public static final String MENU_FOREGROUND = "Menu.foreground";
    /**
     * The X and Y offsets are separate keys and are read independently, so a change to one axis
     * leaves the other untouched. The submenu offsets further down form a second, independent
     * pair.
     */
    public static final String MENU_POPUP_OFFSET_X = "Menu.menuPopupOffsetX";
    public static final String MENU_POPUP_OFFSET_Y = "Menu.menuPopupOffsetY";
    public static final String MENU_SELECTION_FOREGROUND = "Menu.selectionForeground";
    public static final String MENU_SELECTION_BACKGROUND = "Menu.selectionBackground";
    /**
     * The bottom margin, color and top margin of the menu separator are three keys, distinct from
     * Separator.foreground further down.
     */
    public static final String MENU_SEPARATOR_BOTTOM_MARGIN = "Menu.separatorBottomMargin";
    public static final String MENU_SEPARATOR_COLOR = "Menu.separatorColor";
    public static final String MENU_SEPARATOR_TOP_MARGIN = "Menu.separatorTopMargin";
    public static final String MENU_SUBMENU_POPUP_OFFSET_X = "Menu.submenuPopupOffsetX";
    public static final String MENU_SUBMENU_POPUP_OFFSET_Y = "Menu.submenuPopupOffsetY";

    // MenuBar
    public static final String MENU_BAR_ACTION_MAP = "MenuBar.actionMap";
    public static final String MENU_BAR_BACKGROUND = "MenuBar.background";
    public static final String MENU_BAR_BORDER = "MenuBar.border";
    public static final String MENU_BAR_FONT = "MenuBar.font";
    public static final String MENU_BAR_FOREGROUND = "MenuBar.foreground";
    /**
     * preferredHeight is the only size-like key in the MenuBar group.
     */
    public static final String MENU_BAR_PREFERRED_HEIGHT = "MenuBar.preferredHeight";
    public static final String MENU_BAR_WINDOW_BINDINGS = "MenuBar.windowBindings";

    // MenuButton
    public static final String MENU_BUTTON_BORDER = "MenuButton.border";
    public static final String MENU_BUTTON_BORDER_COLOR = "MenuButton.borderColor";
    public static final String MENU_BUTTON_ROLLOVER_BORDER = "MenuButton.rolloverBorder";
    public static final String MENU_BUTTON_SELECTED_BORDER = "MenuButton.selectedBorder";

    // MenuItem
    public static final String MENU_ITEM_ACCELERATOR_DELIMITER = "MenuItem.acceleratorDelimiter";
    /**
     * MenuItem.acceleratorFont is distinct from Menu.acceleratorFont above, even though both
     * constant names contain ACCELERATOR_FONT.
     */
    public static final String MENU_ITEM_ACCELERATOR_FONT = "MenuItem.acceleratorFont";
    public static final String MENU_ITEM_ACCELERATOR_FOREGROUND = "MenuItem.acceleratorForeground";
    public static final String MENU_ITEM_ACCELERATOR_SELECTION_FOREGROUND = "MenuItem.acceleratorSelectionForeground";
    public static final String MENU_ITEM_ARROW_ICON = "MenuItem.arrowIcon";
    public static final String MENU_ITEM_BACKGROUND = "MenuItem.background";
    public static final String MENU_ITEM_BORDER_PAINTED = "MenuItem.borderPainted";
    public static final String MENU_ITEM_BORDER = "MenuItem.border";
    public static final String MENU_ITEM_CHECK_ICON = "MenuItem.checkIcon";
    /**
     * commandSound is a sound key inside a group of mostly visual keys. PopupMenu.popupSound
     * further down is the only other key in this interface whose suffix names a sound.
     */
    public static final String MENU_ITEM_COMMAND_SOUND = "MenuItem.commandSound";
    public static final String MENU_ITEM_DISABLED_FOREGROUND = "MenuItem.disabledForeground";
    public static final String MENU_ITEM_FONT = "MenuItem.font";
    public static final String MENU_ITEM_FOREGROUND = "MenuItem.foreground";
    public static final String MENU_ITEM_MARGIN = "MenuItem.margin";
    /**
     * Although the constant is named MENU_ITEM_, its value sits under the Menu prefix
     * ("Menu.menuBarItemBorder"). Anyone searching the MenuItem entries by prefix will not find
     * it.
     */
    public static final String MENU_ITEM_MENU_BAR_ITEM_BORDER = "Menu.menuBarItemBorder";
    /**
     * Likewise, this value is "Menu.pulldownMenuItemBorder", under the Menu prefix rather than
     * MenuItem.
     */
    public static final String MENU_ITEM_PULLDOWN_MENU_ITEM_BORDER = "Menu.pulldownMenuItemBorder";
    public static final String MENU_ITEM_SELECTION_BACKGROUND = "MenuItem.selectionBackground";
    public static final String MENU_ITEM_SELECTION_FOREGROUND = "MenuItem.selectionForeground";

    // OptionPane
    public static final String OPTION_PANE_BACKGROUND_COLOR = "OptionPane.background";
    public static final String OPTION_PANE_FOREGROUND_COLOR = "OptionPane.foreground";
    public static final String OPTION_PANE_MESSAGE_FOREGROUND_COLOR = "OptionPane.messageForeground";
    public static final String OPTION_PANE_MESSAGE_FONT = "OptionPane.messageFont";
    public static final String OPTION_PANE_BUTTON_FONT = "OptionPane.buttonFont";
    public static final String OPTION_PANE_BORDER = "OptionPane.border";
    /**
     * The four icon keys for error, information, question and warning are independent entries, one
     * for each message kind.
     */
    public static final String OPTION_PANE_ERROR_ICON = "OptionPane.errorIcon";
    public static final String OPTION_PANE_INFORMATION_ICON = "OptionPane.informationIcon";
    public static final String OPTION_PANE_QUESTION_ICON = "OptionPane.questionIcon";
    public static final String OPTION_PANE_WARNING_ICON = "OptionPane.warningIcon";
    public static final String OPTION_PANE_WINDOW_BINDINGS = "OptionPane.windowBindings";

    /**
     * Each of the four buttons (ok, cancel, yes, no) has a text key and a mnemonic key, eight keys
     * in all. The text and mnemonic of one button are kept in separate entries.
     */
    public static final String OPTION_PANE_OK_BUTTON_TEXT = "OptionPane.okButtonText";
    public static final String OPTION_PANE_OK_BUTTON_MNEMONIC = "OptionPane.okButtonMnemonic";
    public static final String OPTION_PANE_CANCEL_BUTTON_TEXT = "OptionPane.cancelButtonText";
    public static final String OPTION_PANE_CANCEL_BUTTON_MNEMONIC = "OptionPane.cancelButtonMnemonic";
    public static final String OPTION_PANE_YES_BUTTON_TEXT = "OptionPane.yesButtonText";
    public static final String OPTION_PANE_YES_BUTTON_MNEMONIC = "OptionPane.yesButtonMnemonic";
    public static final String OPTION_PANE_NO_BUTTON_TEXT = "OptionPane.noButtonText";
    public static final String OPTION_PANE_NO_BUTTON_MNEMONIC = "OptionPane.noButtonMnemonic";

    // Panel
    public static final String PANEL_BACKGROUND = "Panel.background";
    /**
     * Panel defines only background, foreground and font. The custom ViewPanel.background further
     * down is a separate entry, not a Panel key.
     */
    public static final String PANEL_FOREGROUND = "Panel.foreground";
    public static final String PANEL_FONT = "Panel.font";

    // PasswordField
    public static final String PASSWORD_FIELD_BACKGROUND = "PasswordField.background";
    public static final String PASSWORD_FIELD_BORDER = "PasswordField.border";
    public static final String PASSWORD_FIELD_CARET_FOREGROUND = "PasswordField.caretForeground";
    public static final String PASSWORD_FIELD_DISABLED_BACKGROUND = "PasswordField.disabledBackground";
    public static final String PASSWORD_FIELD_DISABLED_BORDER = "PasswordField.disabledBorder";
    /**
     * The constant name says DISABLED_FOREGROUND, but the value is "PasswordField.disabledText".
     * The same holds for TEXT_FIELD_DISABLED_FOREGROUND further down.
     */
    public static final String PASSWORD_FIELD_DISABLED_FOREGROUND = "PasswordField.disabledText";
    public static final String PASSWORD_FIELD_FONT = "PasswordField.font";
    public static final String PASSWORD_FIELD_FOREGROUND = "PasswordField.foreground";
    /**
     * Nonselected, rollover and selected borders are three keys beside the plain and disabled
     * borders, five border keys in this group.
     */
    public static final String PASSWORD_FIELD_NONSELECTED_BORDER = "PasswordField.nonselectedBorder";
    public static final String PASSWORD_FIELD_ROLLOVER_BORDER = "PasswordField.rolloverBorder";
    public static final String PASSWORD_FIELD_SELECTED_BORDER = "PasswordField.selectedBorder";
    public static final String PASSWORD_FIELD_TEXT = "PasswordField.text";
    /**
     * textRolloverColor is separate from foreground and text above, so the hover color of the text
     * has its own entry.
     */
    public static final String PASSWORD_FIELD_TEXT_ROLLOVER_COLOR = "PasswordField.textRolloverColor";

    // PopupMenu
    public static final String POPUP_MENU_BACKGROUND = "PopupMenu.background";
    public static final String POPUP_MENU_BORDER = "PopupMenu.border";
    /**
     * popupSound sits beside the PopupMenu background and border keys under the same prefix.
     */
    public static final String POPUP_MENU_POPUP_SOUND = "PopupMenu.popupSound";

    // RadioButton
    public static final String RADIO_BUTTON_BACKGROUND = "RadioButton.background";
    public static final String RADIO_BUTTON_FOREGROUND = "RadioButton.foreground";
    public static final String RADIO_BUTTON_FOCUS_INPUT_MAP = "RadioButton.focusInputMap";
    public static final String RADIO_BUTTON_FONT = "RadioButton.font";
    public static final String RADIO_BUTTON_ICON = "RadioButton.icon";

    // RootPane
    public static final String ROOT_PANE_BACKGROUND_COLOR = "RootPane.background";
    public static final String ROOT_PANE_COLOR_CHOOSER_DIALOG_BORDER = "RootPane.colorChooserDialogBorder";
    public static final String ROOT_PANE_DEFAULT_BUTTON_BORDER = "RootPane.defaultButtonBorder";
    /**
     * This is the only key in the interface ending in WindowKeyBindings. The MenuBar and
     * OptionPane groups use a windowBindings suffix instead, so the spellings are not
     * interchangeable.
     */
    public static final String ROOT_PANE_DEFAULT_BUTTON_WINDOW_KEY_BINDINGS = "RootPane.defaultButtonWindowKeyBindings";
    public static final String ROOT_PANE_ERROR_DIALOG_BORDER = "RootPane.errorDialogBorder";
    public static final String ROOT_PANE_FILE_CHOOSER_DIALOG_BORDER = "RootPane.fileChooserDialogBorder";
    public static final String ROOT_PANE_FRAME_BORDER = "RootPane.frameBorder";

    // ScrollBar
    public static final String SCROLL_BAR_ALLOWS_ABSOLUTE_POSITIONING = "ScrollBar.allowsAbsolutePositioning";
    public static final String SCROLL_BAR_BACKGROUND = "ScrollBar.background";
    public static final String SCROLL_BAR_BORDER_COLOR = "ScrollBar.borderColor";
    public static final String SCROLL_BAR_BUTTON_BORDER = "ScrollBar.buttonBorder";
    /**
     * The constant ends in BORDER_COLOR, while the value is "ScrollBar.disabledBorder". The
     * enabled counterpart, SCROLL_BAR_BORDER_COLOR, does end in "borderColor".
     */
    public static final String SCROLL_BAR_DISABLED_BORDER_COLOR = "ScrollBar.disabledBorder";
    public static final String SCROLL_BAR_DISABLED_THUMB_BACKGROUND = "ScrollBar.disabledThumbBackground";
    public static final String SCROLL_BAR_FOCUS_INPUT_MAP = "ScrollBar.focusInputMap";
    public static final String SCROLL_BAR_NONSELECTED_BACKGROUND = "ScrollBar.nonselectedBackground";
    public static final String SCROLL_BAR_ROLLOVER_BACKGROUND = "ScrollBar.rolloverBackground";
    public static final String SCROLL_BAR_SELECT_FOREGROUND = "ScrollBar.selectForeground";
    /**
     * The value is "ScrollBar.thumb", without the "Background" that the constant name carries. The
     * disabled thumb key just above does include "Background".
     */
    public static final String SCROLL_BAR_THUMB_BACKGROUND = "ScrollBar.thumb";
    public static final String SCROLL_BAR_TRACK_BACKGROUND = "ScrollBar.trackBackground";
    /**
     * ScrollBar.width is the only size key in the ScrollBar group.
     */
    public static final String SCROLL_BAR_WIDTH = "ScrollBar.width";

    // Separator
    public static final String SEPARATOR_FOREGROUND = "Separator.foreground";

    // Spinner
    public static final String SPINNER_BORDER = "Spinner.border";
    /**
     * Spinner defines only two keys: its own border and the border of its arrow buttons.
     */
    public static final String SPINNER_ARROW_BUTTON_BORDER = "Spinner.arrowButtonBorder";

    // SplitPane
    public static final String SPLIT_PANE_ANCESTOR_INPUT_MAP = "SplitPane.ancestorInputMap";
    public static final String SPLIT_PANE_BACKGROUND = "SplitPane.background";
    public static final String SPLIT_PANE_BORDER = "SplitPane.border";
    /**
     * SplitPane.dividerSize lives under the SplitPane prefix.
     */
    public static final String SPLIT_PANE_DIVIDER_SIZE = "SplitPane.dividerSize";
    /**
     * This value uses its own "SplitPaneDivider" prefix rather than "SplitPane". A search for
     * "SplitPane." as a prefix string will not find it.
     */
    public static final String SPLIT_PANE_DIVIDER_BORDER = "SplitPaneDivider.border";

    // TabbedPane
    public static final String TABBED_PANE_ANCESTOR_INPUT_MAP = "TabbedPane.ancestorInputMap";
    /**
     * TabbedPane keys cover tabs in several states, each with its own key set. Pressed tabs have a
     * background, font and foreground; rollover tabs a background and foreground; disabled tabs a
     * background and foreground; selected and unselected tabs a background only.
     */
    public static final String TABBED_PANE_BORDER_COLOR = "TabbedPane.borderColor";
    /**
     * contentBorderInsets, tabAreaInsets and tabInsets are three separate insets keys for
     * different areas of the pane.
     */
    public static final String TABBED_PANE_CONTENT_BORDER_INSETS = "TabbedPane.contentBorderInsets";
    public static final String TABBED_PANE_DISABLED_TAB_BACKGROUND = "TabbedPane.disabledTabBackground";
    public static final String TABBED_PANE_DISABLED_TAB_FOREGROUND = "TabbedPane.disabledTabForeground";
    public static final String TABBED_PANE_FOCUS_INPUT_MAP = "TabbedPane.focusInputMap";
    /**
     * TabbedPane.font and TabbedPane.tabFont further down are distinct keys, as is pressedTabFont,
     * so three font entries exist under this prefix.
     */
    public static final String TABBED_PANE_FONT = "TabbedPane.font";
    public static final String TABBED_PANE_FOREGROUND = "TabbedPane.foreground";
    public static final String TABBED_PANE_PRESSED_TAB_BACKGROUND = "TabbedPane.pressedTabBackground";
    public static final String TABBED_PANE_PRESSED_TAB_FONT = "TabbedPane.pressedTabFont";
    public static final String TABBED_PANE_PRESSED_TAB_FOREGROUND = "TabbedPane.pressedTabForeground";
    public static final String TABBED_PANE_ROLLOVER_TAB_BACKGROUND = "TabbedPane.rolloverTabBackground";
    public static final String TABBED_PANE_ROLLOVER_TAB_FOREGROUND = "TabbedPane.rolloverTabForeground";
    public static final String TABBED_PANE_SELECTED_TAB_BACKGROUND = "TabbedPane.selectedTabBackground";
    public static final String TABBED_PANE_TAB_AREA_BACKGROUND = "TabbedPane.tabAreaBackground";
    public static final String TABBED_PANE_TAB_AREA_INSETS = "TabbedPane.tabAreaInsets";
    public static final String TABBED_PANE_TAB_FONT = "TabbedPane.tabFont";
    public static final String TABBED_PANE_TAB_INSETS = "TabbedPane.tabInsets";
    public static final String TABBED_PANE_UNSELECTED_TAB_BACKGROUND = "TabbedPane.unselectedTabBackground";
    /**
     * tabSpacing and textIconGap are the two spacing keys of the group, separate from the insets
     * keys above.
     */
    public static final String TABBED_PANE_TAB_SPACING = "TabbedPane.tabSpacing";
    public static final String TABBED_PANE_TEXT_ICON_GAP = "TabbedPane.textIconGap";

    // Table
    public static final String TABLE_ANCESTOR_INPUT_MAP = "Table.ancestorInputMap";
    public static final String TABLE_FOCUS_CELL_BACKGROUND = "Table.focusCellBackground";
    /**
     * The constant name ends in BORDER_COLOR, but the value is "Table.focusCellHighlightBorder",
     * with no "Color" suffix.
     */
    public static final String TABLE_FOCUS_CELL_HIGHLIGHT_BORDER_COLOR = "Table.focusCellHighlightBorder";
    public static final String TABLE_FONT = "Table.font";
    public static final String TABLE_GRID_COLOR = "Table.gridColor";
    /**
     * The header keys use the "TableHeader" prefix even though their constant names begin
     * TABLE_HEADER_. They are separate from the Table keys around them.
     */
    public static final String TABLE_HEADER_BACKGROUND = "TableHeader.background";
    public static final String TABLE_HEADER_CELL_BORDER = "TableHeader.cellBorder";
    public static final String TABLE_HEADER_FONT = "TableHeader.font";
    public static final String TABLE_HEADER_FOREGROUND = "TableHeader.foreground";
    /**
     * Table.scrollPaneBorder is the only border key under the Table prefix.
     */
    public static final String TABLE_SCROLL_PANE_BORDER = "Table.scrollPaneBorder";

    // TextField
    public static final String TEXT_FIELD_BACKGROUND = "TextField.background";
    public static final String TEXT_FIELD_BORDER = "TextField.border";
    public static final String TEXT_FIELD_CARET_FOREGROUND = "TextField.caretForeground";
    public static final String TEXT_FIELD_DISABLED_BACKGROUND = "TextField.disabledBackground";
    public static final String TEXT_FIELD_DISABLED_BORDER = "TextField.disabledBorder";
    public static final String TEXT_FIELD_DISABLED_FOREGROUND = "TextField.disabledText";
    public static final String TEXT_FIELD_FONT = "TextField.font";
    public static final String TEXT_FIELD_FOREGROUND = "TextField.foreground";
    public static final String TEXT_FIELD_NONSELECTED_BORDER = "TextField.nonselectedBorder";
    public static final String TEXT_FIELD_ROLLOVER_BORDER = "TextField.rolloverBorder";
    public static final String TEXT_FIELD_SELECTED_BORDER = "TextField.selectedBorder";
    public static final String TEXT_FIELD_TEXT = "TextField.text";
    public static final String TEXT_FIELD_TEXT_ROLLOVER_COLOR = "TextField.textRolloverColor";

    // ToggleButton
    public static final String TOGGLE_BUTTON_BACKGROUND = "ToggleButton.background";
    public static final String TOGGLE_BUTTON_BORDER = "ToggleButton.border";
    public static final String TOGGLE_BUTTON_DISABLED_BACKGROUND = "ToggleButton.disabledBackground";
    public static final String TOGGLE_BUTTON_DISABLED_FOREGROUND = "ToggleButton.disabledForeground";
    /**
     * ToggleButton.focus and ToggleButton.focusInputMap are two keys that share a stem. The same
     * holds for Button.focus and Button.focusInputMap above.
     */
    public static final String TOGGLE_BUTTON_FOCUS = "ToggleButton.focus";
    public static final String TOGGLE_BUTTON_FOCUS_INPUT_MAP = "ToggleButton.focusInputMap";
    public static final String TOGGLE_BUTTON_FONT = "ToggleButton.font";
    public static final String TOGGLE_BUTTON_FOREGROUND = "ToggleButton.foreground";
    public static final String TOGGLE_BUTTON_ROLLOVER_BACKGROUND = "ToggleButton.rolloverBackground";
    public static final String TOGGLE_BUTTON_ROLLOVER_FONT = "ToggleButton.rolloverFont";
    public static final String TOGGLE_BUTTON_SELECT_BACKGROUND = "ToggleButton.selectBackground";
    public static final String TOGGLE_BUTTON_SELECT_FOREGROUND = "ToggleButton.selectForeground";

    // ToolBar
    public static final String TOOL_BAR_ANCESTOR_INPUT_MAP = "ToolBar.ancestorInputMap";
    /**
     * The ToolBar group combines colors, fonts, borders and the sizes fixedSizeLength and
     * separatorSize under one prefix.
     */
    public static final String TOOL_BAR_BACKGROUND = "ToolBar.background";
    public static final String TOOL_BAR_BORDER = "ToolBar.border";
    /**
     * The docking and floating states each have a background and a foreground key, so four keys
     * cover the two states.
     */
    public static final String TOOL_BAR_DOCKING_BACKGROUND = "ToolBar.dockingBackground";
    public static final String TOOL_BAR_DOCKING_FOREGROUND = "ToolBar.dockingForeground";
    public static final String TOOL_BAR_FLOATING_BACKGROUND = "ToolBar.floatingBackground";
    public static final String TOOL_BAR_FLOATING_FOREGROUND = "ToolBar.floatingForeground";
    public static final String TOOL_BAR_FIXED_SIZE_LENGTH = "ToolBar.fixedSizeLength";
    public static final String TOOL_BAR_FONT = "ToolBar.font";
    public static final String TOOL_BAR_FOREGROUND = "ToolBar.foreground";
    /**
     * The rollover and non-rollover borders are separate keys, and toggle buttons get their own
     * non-rollover border key. The ToolBar group thus has four border keys in all.
     */
    public static final String TOOL_BAR_NON_ROLLOVER_BORDER = "ToolBar.nonRolloverBorder";
    public static final String TOOL_BAR_NON_ROLLOVER_TOGGLE_BORDER = "ToolBar.nonRolloverToggleBorder";
    public static final String TOOL_BAR_ROLLOVER_BORDER = "ToolBar.rolloverBorder";
    /**
     * ToolBar.selectedBackground is independent of the docking and floating backgrounds above.
     */
    public static final String TOOL_BAR_SELECTED_BACKGROUND = "ToolBar.selectedBackground";
    public static final String TOOL_BAR_SEPARATOR_SIZE = "ToolBar.separatorSize";

    // Tree
    public static final String TREE_ANCESTOR_INPUT_MAP = "Tree.ancestorInputMap";
    public static final String TREE_BACKGROUND = "Tree.background";
    /**
     * Tree keeps two independent icon pairs: closedIcon and openIcon, then collapsedIcon and
     * expandedIcon, plus leafIcon. The two pairs can hold different values.
     */
    public static final String TREE_CLOSED_ICON = "Tree.closedIcon";
    public static final String TREE_COLLAPSED_ICON = "Tree.collapsedIcon";
    public static final String TREE_EXPANDED_ICON = "Tree.expandedIcon";
    public static final String TREE_FOCUS_INPUT_MAP = "Tree.focusInputMap";
    public static final String TREE_FONT = "Tree.font";
    /**
     * Tree.hash and Tree.line are separate keys, with no constant in this file tying one to the
     * other.
     */
    public static final String TREE_HASH = "Tree.hash";
    public static final String TREE_LEAF_ICON = "Tree.leafIcon";
    public static final String TREE_LINE = "Tree.line";
    public static final String TREE_OPEN_ICON = "Tree.openIcon";
    /**
     * Tree.rowHeight is the only size key in the Tree group.
     */
    public static final String TREE_ROW_HEIGHT = "Tree.rowHeight";
    public static final String TREE_SELECTION_BACKGROUND = "Tree.selectionBackground";
    public static final String TREE_SELECTION_BORDER_COLOR = "Tree.selectionBorderColor";
    public static final String TREE_SELECTION_FOREGROUND = "Tree.selectionForeground";
    /**
     * textBackground and textForeground are separate from Tree.background and the selection
     * colors.
     */
    public static final String TREE_TEXT_BACKGROUND = "Tree.textBackground";
    public static final String TREE_TEXT_FOREGROUND = "Tree.textForeground";

    // Custom
    public static final String VIEW_PANEL_BACKGROUND = "ViewPanel.background";

    /**
     * The MiniFrame keys below are custom, outside the widget groups above.
     */
    public static final String MINI_FRAME_BACKGROUND = "MiniFrame.background";
    public static final String MINI_FRAME_CAPTION = "MiniFrame.caption";
    public static final String MINI_FRAME_TEXT = "MiniFrame.text";
    /**
     * titleBorder has no inactive counterpart, unlike caption, text, border and borderFill.
     */
    public static final String MINI_FRAME_TITLE_BORDER = "MiniFrame.titleBorder";
    public static final String MINI_FRAME_BORDER = "MiniFrame.border";
    public static final String MINI_FRAME_BORDER_FILL = "MiniFrame.borderFill";

    /**
     * The pressed-button color and its text color form a pair. The inactive pair further down
     * mirrors it.
     */
    public static final String MINI_FRAME_PRESS_BTN = "MiniFrame.pressBtn";
    public static final String MINI_FRAME_PRESS_BTN_TEXT = "MiniFrame.pressBtnText";

    /**
     * Each inactive key mirrors an active one with the "inactive" prefix on its suffix: caption
     * with inactiveCaption, text with inactiveText, border with inactiveBorder, borderFill with
     * inactiveBorderFill. The pressBtn and pressBtnText pairs follow below.
     */
    public static final String MINI_FRAME_INACTIVE_CAPTION = "MiniFrame.inactiveCaption";
    public static final String MINI_FRAME_INACTIVE_TEXT = "MiniFrame.inactiveText";
    public static final String MINI_FRAME_INACTIVE_BORDER = "MiniFrame.inactiveBorder";
    public static final String MINI_FRAME_INACTIVE_BORDER_FILL = "MiniFrame.inactiveBorderFill";

    public static final String MINI_FRAME_INACTIVE_PRESS_BTN = "MiniFrame.inactivePressBtn";
    public static final String MINI_FRAME_INACTIVE_PRESS_BTN_TEXT = "MiniFrame.inactivePressBtnText";

    /**
     * captionFont is a single key with no inactive variant, so both active and inactive captions
     * share one font entry.
     */
    public static final String MINI_FRAME_CAPTION_FONT = "MiniFrame.captionFont";
    
    /**
     * The General keys are not tied to any one widget.
     */
    public static final String SELECTION_COLOR =  "General.selection";
    public static final String SELECTION_FOCUS_COLOR =  "General.selectionFocus";
    public static final String ALERT_COLOR =  "General.alert";
    /**
     * The constant is named LINE_SELECTION_CURSOR, but the value is "General.selectionCursor",
     * without "line".
     */
    public static final String LINE_SELECTION_CURSOR =  "General.selectionCursor";

    /**
     * These two values capitalise the word after the dot ("TopPadding", "LeftPadding"), unlike the
     * lower-case suffixes elsewhere. Because keys match by exact string, writing
     * "General.topPadding" would name a different entry.
     */
    public static final String DEFAULT_TOP_PADDING =  "General.TopPadding";
    public static final String DEFAULT_LEFT_PADDING =  "General.LeftPadding";



}
