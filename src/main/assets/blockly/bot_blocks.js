// The bot commands as blocks. Each block names its command by the app's key (Global.java, and
// "WAIT" as the code bay uses); times are set in seconds as on the code bay's rows.
Blockly.common.defineBlocksWithJsonArray([
    {type: 'bot_move', message0: '%1 for %2 s', colour: 210, previousStatement: null, nextStatement: null,
        args0: [{type: 'field_dropdown', name: 'COMMAND', options: [
            ['forward', 'moveForwardCommand'], ['backward', 'moveBackwardCommand'],
            ['left', 'turnLeftCommand'], ['right', 'turnRightCommand'],
            ['hard left', 'hardTurnLeftCommand'], ['hard right', 'hardTurnRightCommand']]},
            {type: 'field_number', name: 'SECONDS', value: 1, min: 0}]},
    {type: 'bot_spin', message0: 'spin %1 %2 %3°', colour: 160, previousStatement: null, nextStatement: null,
        args0: [{type: 'field_dropdown', name: 'KIND', options: [['soft', 'Soft'], ['hard', 'Hard']]},
            {type: 'field_dropdown', name: 'SIDE', options: [['left', 'Left'], ['right', 'Right']]},
            {type: 'field_dropdown', name: 'ANGLE', options: [['90', '90'], ['180', '180'], ['270', '270'], ['360', '360']]}]},
    {type: 'bot_circuit', message0: 'circuit %1 on for %2 s', colour: 20, previousStatement: null, nextStatement: null,
        args0: [{type: 'field_dropdown', name: 'COMMAND', options: [
            ['A', 'turnSingleCircuitOnCommand'], ['D1', 'turnCircuitD1OnCommand'], ['D2', 'turnCircuitD2OnCommand'],
            ['D3', 'turnCircuitD3OnCommand'], ['D4', 'turnCircuitD4OnCommand']]},
            {type: 'field_number', name: 'SECONDS', value: 1, min: 0}]},
    {type: 'bot_wait', message0: 'wait %1 s', colour: 60, previousStatement: null, nextStatement: null,
        args0: [{type: 'field_number', name: 'SECONDS', value: 1, min: 0}]},
    {type: 'bot_repeat', message0: 'repeat %1 times', message1: 'do %1', colour: 120,
        previousStatement: null, nextStatement: null,
        args0: [{type: 'field_number', name: 'TIMES', value: 2, min: 0, precision: 1}],
        args1: [{type: 'input_statement', name: 'DO'}]}
]);

var TOOLBOX = {kind: 'flyoutToolbox', contents: ['bot_move', 'bot_spin', 'bot_circuit', 'bot_wait', 'bot_repeat']
    .map(function (type) { return {kind: 'block', type: type}; })};

// Adds a stack of blocks to the flat list the app runs: {command: key, duration: ms}, loops unrolled.
function commandsOf(block, list) {
    for (; block; block = block.getNextBlock()) {
        switch (block.type) {
            case 'bot_move':
            case 'bot_circuit':
                list.push({command: block.getFieldValue('COMMAND'), duration: Math.round(block.getFieldValue('SECONDS') * 1000)});
                break;
            case 'bot_wait':
                list.push({command: 'WAIT', duration: Math.round(block.getFieldValue('SECONDS') * 1000)});
                break;
            case 'bot_spin':
                // As on the code bay, a spin takes 1000 ms for each 90 degrees.
                list.push({command: 'turn' + block.getFieldValue('SIDE') + 'Spin' + block.getFieldValue('KIND')
                    + block.getFieldValue('ANGLE') + 'Command', duration: block.getFieldValue('ANGLE') / 90 * 1000});
                break;
            case 'bot_repeat':
                for (var i = 0; i < block.getFieldValue('TIMES'); i++) {
                    commandsOf(block.getInputTargetBlock('DO'), list);
                }
                break;
        }
    }
    return list;
}

function runProgram() {
    var list = [];
    workspace.getTopBlocks(true).forEach(function (block) { commandsOf(block, list); });
    Bridge.run(JSON.stringify(list));
}

function saveProgram() {
    var name = prompt('Save as');
    if (name) {
        Bridge.save(name, Blockly.Xml.domToText(Blockly.Xml.workspaceToDom(workspace)));
    }
}

// Shows the saved names as buttons; the chosen one replaces the workspace.
function showLoadList() {
    var div = document.getElementById('loadList');
    div.innerHTML = '';
    JSON.parse(Bridge.list()).forEach(function (name) {
        addButton(div, name, function () {
            Blockly.Xml.clearWorkspaceAndLoadFromXml(Blockly.utils.xml.textToDom(Bridge.load(name)), workspace);
        });
    });
    addButton(div, 'Cancel', function () {});
    div.style.display = 'block';
}

function addButton(div, text, onClick) {
    var button = document.createElement('button');
    button.textContent = text;
    button.onclick = function () { div.style.display = 'none'; onClick(); };
    div.appendChild(button);
}
